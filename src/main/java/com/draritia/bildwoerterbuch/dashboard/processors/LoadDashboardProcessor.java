package com.draritia.bildwoerterbuch.dashboard.processors;

import android.os.Bundle;
import android.util.Log;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.ResultProcessor;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.parser.DashboardJsonParser;
import com.draritia.bildwoerterbuch.utils.HttpUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 Load the available chapters for the dashboard asynchronously
 Try up to TRY_COUNT times to retrieve and parse the chapters from the server and store them in the sqlite database.
 Afterwards the chapters are read from the sqlite database and the result reports whether any were found.
 */
public class LoadDashboardProcessor extends ResultProcessor {
    private static final String TAG = "LoadDashboardProcessor";

    /**
     * The result always comes from SQLite after the network attempt, so success reflects stored
     * chapters rather than the request.
     */
    @Override
    public Bundle process(Bundle arguments) {

            try {
                Log.d(TAG, "Call Backend: " + "https://backend.example/api/v1/chapter/de/fr");
                // At most two requests are made. Only responses other than 200 or 304 lead to
                // another try.
                int TRY_COUNT = 2;
                for(int i = 0; i < TRY_COUNT; ++i) {
                    // receive chapter json from server
                    Request request = new Request.Builder().url("https://backend.example/api/v1/chapter/de/fr")
                            .build();
                    Response response = HttpUtils.createHttpClient().newCall(request).execute();
                    int statusCode = response.code();

                    // A negative code is logged and retried like any other non-200 status.
                    if(statusCode < 0) {
                        String errorMessage = "ERROR: ResponseCode == " + statusCode;
                        Log.d(TAG, errorMessage);
                    } else if(statusCode == 200){
                        // success
                        String responseBodyStr = response.body().string();
                        Log.d(TAG, responseBodyStr);

                        // parse
                        DashboardChaptersModel model = DashboardJsonParser.readDashboardChaptersModel(responseBodyStr);
                        // This is set to "de" because the read below looks the model up by "de".
                        model.from_language = "de";

                        // write to sqlite for offline purpose
                        PonsApp.getSQLHelper().writeDashboardChaptersModelToDB(model);
                        break;
                    }
                    else if(statusCode == 304) {
                        // still the same content
                        Log.d(TAG, "304 not modified");
                        response.close();
                        // With 304 the stored data is left as it is.
                        break; // we are done
                    }
                    else {
                        String warning = "ResponseCode: " + statusCode + " != 200: try to connect again";
                        Log.d(TAG, warning);
                        response.close();
                    }
                }
            } catch (Exception e) {
                // Any exception ends the retries and falls through to the database read, so
                // chapters stored earlier still count as success.
                e.printStackTrace();
                // could not be loaded
            }

        // ---- (maybe updated) Data is now loaded from sqlite db ----
        // and make sure it is immediately available via Applicationobject
        DashboardChaptersModel dashboardChaptersModel = PonsApp.
                getSQLHelper().readDashboardChaptersModel("de");
        ((PonsApp)this.getContext().getApplicationContext()).setDashboardChaptersModel(dashboardChaptersModel);


        // finish Processor and return result
        if (dashboardChaptersModel == null
                || dashboardChaptersModel.mChapters == null
                || dashboardChaptersModel.mChapters.size() == 0) {

            // The result is false when the database holds no chapters, whatever happened on the
            // network.
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", false);
            return bundle;

        } else {

            // success
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", true);
            return bundle;
        }
    }
}
