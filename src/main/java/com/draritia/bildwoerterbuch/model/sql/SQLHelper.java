/*
 * Keeps a local SQLite database of chapters and their words and maps it to the app's model
 * objects. The chapter table has one row per chapter with display data, a purchase token and a
 * finished flag. The word table has one row per word, keyed by chapter, page position and word
 * pair, so scene pages have several rows at one position. Writers insert with conflicts ignored so
 * stored favourites and tokens survive reloads, and readers build DashboardChapter or SearchResult
 * objects from cursors.
 */
package com.draritia.bildwoerterbuch.model.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.chapter.Chapter;
import com.draritia.bildwoerterbuch.model.chapter.Page;
import com.draritia.bildwoerterbuch.model.chapter.Scene;
import com.draritia.bildwoerterbuch.model.chapter.Vignette;
import com.draritia.bildwoerterbuch.model.chapter.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLHelper extends SQLiteOpenHelper {
    private static final String TAG = SQLHelper.class.getSimpleName();

    public SQLHelper(Context context) {
        // This is schema version 3; any version change drops and recreates both tables through
        // onUpgrade or onDowngrade.
        super(context, "pons.sql", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key includes the word pair because a scene page stores several words under
        // the same position.
        db.execSQL("CREATE TABLE IF NOT EXISTS word (chapter_id TEXT," +
                "position INTEGER, " +
                "original TEXT, " +
                "translation TEXT, " +
                "image TEXT, " +
                "fav INTEGER, " +
                "isScene INTEGER, " +
                "PRIMARY KEY (chapter_id, position, original, translation)" +
                ")");

        // finished defaults to 0 because writeDashboardChaptersModelToDB never sets it, and
        // google_token stays null until a token is written.
        db.execSQL("CREATE TABLE IF NOT EXISTS chapter (" +
                "chapter_id TEXT," +
                "from_language TEXT," +
                "thumb TEXT," +
                "name TEXT," +
                "translation TEXT," +
                "mainColor INTEGER," +
                "isFree INTEGER," +
                "google_token TEXT," +
                "downloadUrl TEXT," +
                "finished INTEGER DEFAULT 0," +
                "PRIMARY KEY (chapter_id)" +
                ")");
    }

    private void dropAll(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS word");
        db.execSQL("DROP TABLE IF EXISTS chapter");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row, including favourites and purchase tokens, is discarded here and the
        // tables are rebuilt empty.
        dropAll(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAll(db);
        onCreate(db);
    }

    /**
     * Loads every chapter of one source language with free chapters first, since isFree is sorted
     * descending; the model's list stays empty when nothing matches.
     */
    public DashboardChaptersModel readDashboardChaptersModel(String from_language) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "chapter",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                "from_language = ?",              // The columns for the WHERE clause
                new String[]{from_language},// The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "isFree DESC"               // The sort order
        );

        DashboardChaptersModel model = new DashboardChaptersModel();
        model.from_language = from_language;
        while (cursor.moveToNext()) {
            DashboardChapter chapter = new DashboardChapter();
            chapter.id = cursor.getString(cursor.getColumnIndexOrThrow("chapter_id"));
            chapter.isFree = cursor.getInt(cursor.getColumnIndexOrThrow("isFree")) != 0;
            chapter.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            chapter.translation = cursor.getString(cursor.getColumnIndexOrThrow("translation"));
            chapter.google_token = cursor.getString(cursor.getColumnIndexOrThrow("google_token"));
            chapter.mainColor = cursor.getInt(cursor.getColumnIndexOrThrow("mainColor"));
            chapter.thumb = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
            chapter.downloadUrl = cursor.getString(cursor.getColumnIndexOrThrow("downloadUrl"));
            chapter.finished = cursor.getInt(cursor.getColumnIndexOrThrow("finished")) != 0;
            model.mChapters.add(chapter);
        }
        cursor.close();
        return model;
    }

    public void updateGoogleToken(String chapter_id, String token) {
        SQLiteDatabase db = getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put("google_token", token);
        // Changes only the row whose chapter_id equals the given id; nothing changes when no row
        // matches.
        db.update("chapter",
                values,
                "chapter_id = ? ",
                new String[]{chapter_id});
    }

    /**
     * Resets the tokens, first in the database and then in the in-memory model, to exactly the
     * given purchases. Chapters with no purchase end with an empty string in the database but null
     * in memory.
     */
    public void restorePurchases(List<Purchase> purchases) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("google_token", "");
        // A null selection clears the token of every chapter before the loop below writes back the
        // purchased ones.
        db.update("chapter", values, null, null);

        for (Purchase purchase : purchases) {
            List<String> products = purchase.getProducts();
            // Only the first product id is matched against chapter_id here.
            String productId = products.isEmpty() ? "" : products.get(0);
            updateGoogleToken(productId, purchase.getPurchaseToken());
        }

        DashboardChaptersModel model = PonsApp.getInstance().getDashboardChaptersModel();
        if (model == null) return;

        for (DashboardChapter chapter : model.mChapters) {
            Purchase purchase = null;
            // When several purchases list this chapter's id, the last one in the list wins.
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getProducts().contains(chapter.id)) {
                    purchase = purchases.get(i);
                }
            }
            if (purchase == null) {
                chapter.google_token = null;
            } else {
                chapter.google_token = purchase.getPurchaseToken();
            }
        }
        // Marks the model as changed after its tokens have been replaced.
        model.changed = true;
    }

    /**
     * Upserts each chapter of the model: an insert that conflicts on chapter_id returns -1, and
     * the existing row is updated instead.
     */
    public void writeDashboardChaptersModelToDB(DashboardChaptersModel model) {
        SQLiteDatabase db = getWritableDatabase();

        for (DashboardChapter chapter : model.mChapters) {
            // google_token and finished are left out, so an update keeps their stored values, and
            // a fresh insert leaves the token null and finished at 0.
            ContentValues values = new ContentValues();
            values.put("chapter_id", chapter.id);
            values.put("from_language", model.from_language);
            values.put("isFree", chapter.isFree ? 1 : 0);
            values.put("name", chapter.name);
            values.put("translation", chapter.translation);
            values.put("mainColor", chapter.mainColor);
            values.put("thumb", chapter.thumb);
            values.put("downloadUrl", chapter.downloadUrl);
            long newRowId = db.insertWithOnConflict("chapter",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_IGNORE);

            if ((int) newRowId == -1) {
                db.update("chapter",
                        values,
                        "chapter_id = ?",
                        new String[]{chapter.id});
            }
        }
    }

    /**
     * Returns one result per favourite page together with its chapter's colour, or an empty list
     * when there are none.
     */
    public ArrayList<SearchResult> getFavs() {
        SQLiteDatabase db = getReadableDatabase();
        // Grouping by chapter and position merges a scene's several word rows into one row; this
        // query does not fix which word SQLite returns for that group.
        Cursor cursor = db.query(
                "word,chapter",// The table to query
                new String[]{"word.*", "chapter.mainColor"}, // the word's columns, not the chapter's translation
                "chapter.chapter_id == word.chapter_id AND fav = 1",             // The columns for the WHERE clause
                null,                // The values for the WHERE clause
                "chapter.chapter_id, position",                   // one row per page
                null,                   // don't filter by row groups
                null              // no sort order
        );
        if (cursor.getCount() > 0) {
            ArrayList<SearchResult> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(readResultFromCursor(cursor));
            }
            cursor.close();
            return result;
        }
        cursor.close();
        return new ArrayList<>();
    }

    /**
     * Matches by chapter and position only, so every word row of a scene page gets the same flag.
     */
    public void updateFavorite(String chapter_id, int page_position, boolean fav) {
        SQLiteDatabase db = getWritableDatabase();

        // New value for one column
        ContentValues values = new ContentValues();
        values.put("fav", fav ? 1 : 0);
        db.update("word",
                values,
                "chapter_id = ? AND position = ?",
                new String[]{chapter_id, "" + page_position});
    }


    /**
     * Runs the same update as the overload above, taking the flag from page.fav.
     */
    public void updateFavorite(Chapter chapter, Page page) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("fav", page.fav ? 1 : 0);
        db.update("word",
                values,
                "chapter_id = ? AND position = ?",
                new String[]{chapter.id, "" + page.position});
    }

    /**
     * Copies the stored fav flags onto the chapter's sorted pages, treating positions as 1-based
     * list indexes. For example, a row with position 3 sets pages.get(2).
     */
    public void fillFavoriteState(Chapter chapter) {
        Collections.sort(chapter.pages);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(
                "word",// The table to query
                null,           // The array of columns to return (pass null to get all)
                "chapter_id = ?",             // The columns for the WHERE clause
                new String[]{chapter.id},                // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "position"              // The sort order
        );
        while (cursor.moveToNext()) {
            int pos = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
            // Positions of 0 or below, or beyond the page count, are skipped instead of throwing.
            if (pos - 1 < 0 || pos - 1 >= chapter.pages.size()) continue;
            boolean fav = cursor.getInt(cursor.getColumnIndexOrThrow("fav")) != 0;
            // A scene yields several rows for the same position, and they agree because
            // updateFavorite writes all of them.
            chapter.pages.get(pos - 1).fav = fav;
        }
        cursor.close();
    }

    /**
     * Inserts every word of the chapter in one transaction: a vignette adds its single word, a
     * scene adds all of its words, and any other page type adds none.
     */
    public void addWordsFromChapter(Chapter chapter) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values;
        long newRowId;
        db.beginTransaction();
        ArrayList<Word> words = new ArrayList<>();
        for (Page page : chapter.pages) {
            // The list is reused for each page, so it must be emptied before this page's words are
            // collected.
            words.clear();
            int position = page.position;
            if (page instanceof Vignette) words.add(((Vignette) page).word);
            boolean isScene = page instanceof Scene;
            if (isScene) words.addAll(((Scene) page).words);
            for (Word w : words) {
                values = new ContentValues();
                values.put("chapter_id", chapter.id);
                values.put("position", position);
                values.put("original", w.original);
                values.put("translation", w.translation);
                values.put("image", page.image);
                values.put("fav", page.fav ? 1 : 0);
                values.put("isScene", isScene ? 1 : 0);
                // Rows already present are kept unchanged, so a stored fav flag is not overwritten
                // by page.fav; the returned row id is -1 in that case.
                newRowId = db.insertWithOnConflict("word",
                        null,
                        values,
                        SQLiteDatabase.CONFLICT_IGNORE);
                Log.d(TAG, "ROW ID:" + newRowId + " :" + w);
            }
        }
        // Marking the transaction successful before endTransaction commits all the inserts
        // together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public ArrayList<SearchResult> searchForWords(String text, boolean findInOriginal) {
        // The surrounding percent signs let LIKE match the text anywhere in the word; for example,
        // "at" matches "cat" and "attic".
        String searchFor = "%" + text + "%";
        SQLiteDatabase db = getReadableDatabase();
        // This column is both searched and used as the sort order.
        String filter = (findInOriginal ? "word.original" : "word.translation");

        Cursor cursor = db.query(
                "word,chapter",   // The table to query
                new String[]{      //The array of columns to return (pass null to get all)
                        "word.chapter_id",
                        "word.original",
                        "word.translation",
                        "word.position",
                        "word.image",
                        "word.fav",
                        "word.isScene",
                        "chapter.mainColor"
                },
                "chapter.chapter_id == word.chapter_id AND " + filter + " LIKE ?",
                new String[]{searchFor},              // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                filter               // The sort order
        );

        if (cursor.getCount() > 0) {
            ArrayList<SearchResult> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // A row that fails to read is skipped, and the remaining rows are still returned.
                try {
                    result.add(readResultFromCursor(cursor));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
            return result;
        }
        cursor.close();
        return new ArrayList<>();
    }


    /**
     * Deletes only the chapter's word rows; the chapter row and its token stay.
     */
    public void removeAllFromChapter(DashboardChapter d_chapter) {
        SQLiteDatabase db = getWritableDatabase();

        String selection = "chapter_id = ?";
        String[] selectionArgs = {d_chapter.id};
        db.delete("word", selection, selectionArgs);
    }


    /**
     * Expects the cursor to include the word columns plus chapter.mainColor, as the queries in
     * getFavs and searchForWords select.
     */
    private SearchResult readResultFromCursor(Cursor c) {
        SearchResult result = new SearchResult();
        result.chapter_id = c.getString(c.getColumnIndexOrThrow("chapter_id"));
        result.original = c.getString(c.getColumnIndexOrThrow("original"));
        result.translation = c.getString(c.getColumnIndexOrThrow("translation"));
        result.position = c.getInt(c.getColumnIndexOrThrow("position"));
        result.image = c.getString(c.getColumnIndexOrThrow("image"));
        result.isFav = c.getInt(c.getColumnIndexOrThrow("fav")) != 0;
        result.isScene = c.getInt(c.getColumnIndexOrThrow("isScene")) != 0;
        result.mainColor = c.getInt(c.getColumnIndexOrThrow("mainColor"));
        return result;
    }


    /**
     * Returns null when no chapter row has this id; the limit restricts the query to one row.
     */
    public DashboardChapter getDashboardChapterById(String chapter_id) {
        DashboardChapter chapter;
        SQLiteDatabase db = getReadableDatabase();
        Cursor result = db.query(
                "chapter",   // The table to query
                null,               // all columns
                "chapter_id=?",   // Columns for the WHERE clause
                new String[]{chapter_id},               // Values for the WHERE clause
                null,                // don't group the rows
                null,                 // don't filter by row groups
                null,
                "1"                 // at most one row
        );

        if (!result.moveToFirst()) {
            result.close();
            return null;
        }
        chapter = new DashboardChapter();
        chapter.id = result.getString(result.getColumnIndexOrThrow("chapter_id"));
        chapter.isFree = result.getInt(result.getColumnIndexOrThrow("isFree")) != 0;
        chapter.name = result.getString(result.getColumnIndexOrThrow("name"));
        chapter.translation = result.getString(result.getColumnIndexOrThrow("translation"));
        chapter.google_token = result.getString(result.getColumnIndexOrThrow("google_token"));
        chapter.mainColor = result.getInt(result.getColumnIndexOrThrow("mainColor"));
        chapter.thumb = result.getString(result.getColumnIndexOrThrow("thumb"));
        chapter.finished = result.getInt(result.getColumnIndexOrThrow("finished")) != 0;
        result.close();
        return chapter;
    }
}
