package com.draritia.bildwoerterbuch.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

public class Intents {

    /**
     * Starts the intent; when no activity handles it, nothing happens.
     */
    public static void maybeStartActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
