/*
 * Tracks per-page game progress in a preferences file named after the chapter id, using each
 * page's position as the key and a solved flag as the value. A page counts as started once any
 * flag has been written for it, and as solved only when that flag is true.
 */
package com.draritia.bildwoerterbuch.model.properties;

import android.content.Context;
import android.content.SharedPreferences;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;

public class GameModeProperties {
    public static SharedPreferences getPreferencesFromChapter(Chapter chapter) {
        return PonsApp.getInstance().
                getSharedPreferences(chapter.id,
                        Context.MODE_PRIVATE);
    }

    public static boolean isSolved(Chapter ch, Page page) {
        return getPreferencesFromChapter(ch).getBoolean("" + page.position, false);
    }

    public static boolean isStarted(Chapter ch, Page page) {
        return getPreferencesFromChapter(ch).contains("" + page.position);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns, and the page counts
     * as started even when value is false.
     */
    public static void setSolved(Chapter ch, Page page, boolean value) {
        getPreferencesFromChapter(ch).edit()
                .putBoolean("" + page.position, value)
                .commit();
    }

    public static void clearGameState(Chapter chapter) {
        SharedPreferences.Editor editor = getPreferencesFromChapter(chapter).edit();
        // Removes every page key of this chapter, so isStarted becomes false for all of its pages.
        editor.clear();
        editor.commit();
    }

    public static void removeChapterPrefs(Chapter chapter) {
        getPreferencesFromChapter(chapter).edit().clear().commit();
    }
}
