/*
 * Stores app-wide flags and the last viewed page positions in the "pons_prefs" preferences file.
 * Positions are keyed per chapter, and missing values read as false or 0.
 */
package com.draritia.bildwoerterbuch.model.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.draritia.bildwoerterbuch.app.PonsApp;

public class PonsProperties {
    public static SharedPreferences getPrefs() {
        Context context = PonsApp.getInstance();
        return context.getSharedPreferences("pons_prefs", Context.MODE_PRIVATE);
    }

    public static boolean hasAskForFirstDownload() {
        return getPrefs().getBoolean("hasAskForFirstDownload", false);
    }

    public static void setHasAskForFirstDownload(boolean value) {
        // apply writes asynchronously, unlike the setters below, which commit synchronously before
        // returning.
        getPrefs().edit().putBoolean("hasAskForFirstDownload", value).apply();
    }

    public static boolean isHelpScreenShown() {
        return getPrefs().getBoolean("isHelpScreenShown", false);
    }

    public static void setHelpScreenShown(boolean isHelpScreenShown) {
        getPrefs().edit().putBoolean("isHelpScreenShown", isHelpScreenShown).commit();
    }

    public static int getLastPagePosition(String chapterID, boolean game_mode) {
        // The key is the chapter id, a semicolon and "true" or "false", so the two modes keep
        // separate positions. For example, chapter "c1" in game mode uses "c1;true".
        return getPrefs().getInt(chapterID + ";" + game_mode, 0);
    }

    public static void setLastPagePosition(String chapterID, boolean game_mode, int pos) {
        getPrefs().edit().putInt(chapterID + ";" + game_mode, pos).commit();
    }

    public static int getLastPagePositionInGame(String chapterID) {
        // Uses its own "chapterID;LastGamePosition" key, kept separate from both per-mode keys
        // above.
        return getPrefs().getInt(chapterID + ";LastGamePosition", 0);
    }

    public static void setLastPagePositionInGame(String chapterID, int pos) {
        getPrefs().edit().putInt(chapterID + ";LastGamePosition", pos).commit();
    }
}
