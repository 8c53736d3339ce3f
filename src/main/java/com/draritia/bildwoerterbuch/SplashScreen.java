/*
 * Shows a splash layout while billing setup runs and a dashboard load request is queued, then
 * opens the dashboard and closes itself. Each way the billing check can end (already set up, a
 * setup callback, or a setup exception) leads to startApp. startApp holds the splash for at least
 * 1.5 seconds, counted from onCreate.
 */
package com.draritia.bildwoerterbuch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;

import com.android.billingclient.api.BillingResult;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.billing.IabHelper;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.dashboard.processors.LoadDashboardProcessor;

public class SplashScreen extends Activity implements IabHelper.OnSetupFinishedListener
{
    private static final String TAG = SplashScreen.class.getSimpleName();
    /**
     * Stays -1 until onCreate records the start time that startApp measures against.
     */
    long startTime = -1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        startTime = System.currentTimeMillis();

        // Queued before the billing check, so it is submitted whether billing setup succeeds,
        // fails or was already done.
        startLoadingDashboard();

        if (PonsApp.getBillingHelper().checkSetupDone()) {
            Log.d(TAG, "Billing Setup already done");
            startApp();
            // Returning here keeps startSetup from being called on a helper that is already set
            // up.
            return;
        }
        else {
            try {
                PonsApp.getBillingHelper().startSetup(this);
            }
            catch (Exception e) {
                e.printStackTrace();
                startApp();
            }
        }
    }

    private void startLoadingDashboard(){
        ResultRequest request = new ResultRequest(LoadDashboardProcessor.class, 0, null);
        PonsApp.getAsyncManager().execute(request, null);
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // Any response code, success or not, continues to the dashboard.
        Log.d(TAG, "onSetupFinished:" + result.getResponseCode());

        startApp();
    }

    public void startApp() {
        // Example: setup finishes 400 ms after onCreate, so the dashboard opens 1100 ms later. A
        // negative difference, or 1500 or more, opens it immediately.
        long timeDif = System.currentTimeMillis()-startTime;
        Log.d(TAG, "timeDif:"+timeDif );
        // keep the splash screen visible for at least 1.5 seconds
        if(timeDif < 1500 && timeDif>=0) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent mainIntent = new Intent(SplashScreen.this, DashboardActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SplashScreen.this.startActivity(mainIntent);

                // Finishing removes the splash, so Back from the dashboard does not return to it.
                SplashScreen.this.finish();
            }, 1500 - timeDif);
        }
        else {
            Intent mainIntent = new Intent(SplashScreen.this, DashboardActivity.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SplashScreen.this.startActivity(mainIntent);

            SplashScreen.this.finish();
        }

    }
}
