/*
 * Stores a single flag, whether the help screen has already been shown, in the app's private
 * shared preferences, false until set.
 */
package com.draritia.bildwoerterbuch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.draritia.bildwoerterbuch.app.PonsApp;

public class Settings {

    private static SharedPreferences getSharedPreferences() {
        Context context = PonsApp.getInstance();
        return context.getSharedPreferences("pons", Context.MODE_PRIVATE);
    }

    public static boolean isHelpScreenAlreadyShown() {
        return getSharedPreferences().getBoolean("isHelpScreenAlreadyShown", false);
    }

    public static void setHelpScreenAlreadyShown(boolean helpScreenAlreadyShown) {
        // commit() writes synchronously before returning; its success result is ignored.
        getSharedPreferences().edit().putBoolean("isHelpScreenAlreadyShown", helpScreenAlreadyShown).commit();
    }
}
