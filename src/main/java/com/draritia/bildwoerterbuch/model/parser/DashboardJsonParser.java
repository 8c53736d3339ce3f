/*
 * Turns a JSON array of chapter objects into a DashboardChaptersModel, keeping array order.
 * Missing required keys or a bad color string abort the whole parse with an exception instead of
 * skipping the entry.
 */
package com.draritia.bildwoerterbuch.model.parser;

import android.graphics.Color;

import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardJsonParser {

    /**
     * An empty array gives an empty model; an element that is not an object makes getJSONObject
     * throw JSONException.
     */
    public static DashboardChaptersModel readDashboardChaptersModel(String lesson) throws JSONException {
        DashboardChaptersModel model = new DashboardChaptersModel();
        JSONArray jsonModel = new JSONArray(lesson);

        for (int i = 0; i < jsonModel.length(); i++) {
            JSONObject jsonChapter = jsonModel.getJSONObject(i);
            model.addChapter(readDashboardChapter(jsonChapter));
        }
        return model;
    }


    /**
     * id, name, translation, package and isFree are required and make the getter throw
     * JSONException when absent; thumb falls back to an empty string.
     */
    private static DashboardChapter readDashboardChapter(JSONObject object) throws JSONException {
        DashboardChapter dc = new DashboardChapter();
        dc.id = object.getString("id");
        dc.thumb = object.optString("thumb","");
        dc.name = object.getString("name");
        dc.translation = object.getString("translation");
        dc.downloadUrl = object.getString("package");
        String mainColor = object.optString("mainColor", null);
        // Only an absent mainColor uses the app color resource, which needs the application
        // instance to be set up.
        if(mainColor == null){
            dc.mainColor = PonsApp.getInstance().getResources().getColor(R.color.pons_green);
        } else {
            // Not guarded: Color.parseColor throws IllegalArgumentException for an unknown color,
            // and it propagates out of readDashboardChaptersModel.
            dc.mainColor = Color.parseColor(mainColor);
        }
        dc.isFree = object.getBoolean("isFree");
        return dc;
    }
}
