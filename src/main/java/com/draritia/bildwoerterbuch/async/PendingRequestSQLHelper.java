/*
 * Keeps a persistent queue of PendingRequest objects in a single SQLite table, each row holding an
 * insertion timestamp and the Java-serialized request as a blob. Bundle is Parcelable rather than
 * Serializable, so add first packs the request's arguments into a gzip-compressed Base64 string
 * (serializeBundle), and readPendingRequestFromCursor unpacks it on the way out. Every lookup,
 * removal and membership check loads and deserializes all rows and matches them with
 * PendingRequest.equals, not with a SQL filter. The public queue methods are synchronized on the
 * one shared instance, so they do not interleave with each other.
 */
package com.draritia.bildwoerterbuch.async;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * A helper class for the sqlite db that manages the pending requests
 *
 */
public class PendingRequestSQLHelper extends SQLiteOpenHelper {

    private static final String TAG = "PendingRequestSQLHelper";

    /**
     * Shared by every caller; volatile so the double-checked locking in getInstance publishes a
     * fully constructed helper to other threads.
     */
    private static volatile PendingRequestSQLHelper instance = null;

    /**
     * Only the Context passed on the very first call is used to build the helper; contexts passed
     * later are ignored.
     */
    public static PendingRequestSQLHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (PendingRequestSQLHelper.class) {
                if (instance == null) {
                    instance = new PendingRequestSQLHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Table and column names of the pending requests
     */
    class TABLE {

        static final String TABLE_NAME = "pending_requests";

        static final String TIMESTAMP = "timestamp";

        static final String REQUEST = "request";

    }

    private PendingRequestSQLHelper(Context context) {
        // The database file is named after TAG and opened at schema version 2; changing that
        // number makes onUpgrade or onDowngrade wipe the queue.
        super(context, TAG + ".db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id autoincrement gives each row a unique key, which deleteRequest needs to remove one
        // row even when several hold equal requests.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE.TABLE_NAME +
                "(_id integer primary key autoincrement," +
                TABLE.TIMESTAMP + " LONG," +
                TABLE.REQUEST + " blob" +
                ")");
    }

    /**
     * Drops the whole table rather than deleting rows, so onCreate must run afterwards before the
     * table can be used again.
     */
    public void deleteAll(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE.TABLE_NAME);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration: queued requests from the old schema are discarded and an empty table is
        // created.
        deleteAll(db);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        deleteAll(db);
        onCreate(db);
    }

    /**
     * Mutates the caller's request: when arguments is non-null it moves them into serializedBundle
     * and sets arguments to null, so the object no longer carries its Bundle after this call.
     */
    public synchronized void add(PendingRequest request) {

        SQLiteDatabase writableDatabase = getWritableDatabase();

        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(TABLE.TIMESTAMP, System.currentTimeMillis());
            if(request.arguments!=null) {
                request.serializedBundle = serializeBundle(request.arguments);
                request.arguments = null;
            }
            contentValues.put(TABLE.REQUEST, serializeObject(request));
            writableDatabase.insert(TABLE.TABLE_NAME, null, contentValues);
            b.close();
        } catch (IOException e) {
            Log.e("error writing object", e.toString());
        }

    }

    /**
     * Rows come back in whatever order SQLite returns them, since no ordering is requested; rows
     * that fail to deserialize are skipped rather than reported.
     */
    public synchronized List<PendingRequest> getPendingRequestList() {

        SQLiteDatabase writableDatabase = getWritableDatabase();
        Cursor cursor = writableDatabase.query(TABLE.TABLE_NAME, null, null, null, null, null, null);
        List<PendingRequest> pendingRequestList = new ArrayList<PendingRequest>();
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst())
            do {
                PendingRequest request = readPendingRequestFromCursor(cursor);
                if (request != null) {
                    pendingRequestList.add(request);
                }
            } while (cursor.moveToNext());
        cursor.close();
        return pendingRequestList;
    }

    /**
     * Reads all rows first and then deletes every row, so the returned list is the queue's content
     * just before it was cleared.
     */
    public synchronized List<PendingRequest> getAndRemovePendingRequestList() {

        List<PendingRequest> pendingRequestList = getPendingRequestList();
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.delete(TABLE.TABLE_NAME, null, null);

        getPendingRequestList();

        return pendingRequestList;
    }

    /**
     * Equality is decided by PendingRequest.equals on each deserialized row, not by comparing
     * stored bytes.
     */
    public synchronized boolean containsRequest(PendingRequest pendingRequest) {
        List<PendingRequest> pendingRequestList = getPendingRequestList();
        return pendingRequestList.contains(pendingRequest);
    }

    /**
     * Returns the stored System.currentTimeMillis value of the first matching row, or -1 when no
     * row matches.
     */
    public synchronized long getTimeStampWhenAddedToQueue(PendingRequest pendingRequest) {

        SQLiteDatabase writableDatabase = getWritableDatabase();
        Cursor cursor = writableDatabase.query(TABLE.TABLE_NAME, null, null, null, null, null, null);
        long retval = -1;
        if (cursor.moveToFirst())
            do {
                PendingRequest request = readPendingRequestFromCursor(cursor);
                if (request != null && request.equals(pendingRequest)) {
                    retval = cursor.getLong(cursor.getColumnIndexOrThrow(TABLE.TIMESTAMP));
                    cursor.close();
                    return retval;
                }
            } while (cursor.moveToNext());
        cursor.close();
        return retval;
    }

    /**
     * Reverses the packing done in add: rebuilds arguments from serializedBundle and clears the
     * string. Returns null for a row that cannot be read.
     */
    private PendingRequest readPendingRequestFromCursor(Cursor cursor) {
        PendingRequest pendingRequest = (PendingRequest) deserializeObject(cursor
                .getBlob(cursor.getColumnIndexOrThrow(TABLE.REQUEST)));
        if(pendingRequest != null && pendingRequest.serializedBundle!=null) {
            pendingRequest.arguments = deserializeBundle(pendingRequest.serializedBundle);
            pendingRequest.serializedBundle = null;
        }
        return pendingRequest;
    }

    /**
     * Removes only the first matching row; if the same request was queued twice, one call leaves
     * the other copy in place.
     */
    public synchronized void deleteRequest(PendingRequest matchingRequest) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        Cursor cursor = writableDatabase.query(TABLE.TABLE_NAME, null, null, null, null, null, null);
        if (cursor.moveToFirst())
            do {
                PendingRequest request = readPendingRequestFromCursor(cursor);
                if (request != null && request.equals(matchingRequest)) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    // The cursor is closed before the delete runs, and the row is addressed by its
                    // _id as a string bind argument.
                    cursor.close();
                    writableDatabase.delete(TABLE.TABLE_NAME, "_id = ?", new String[] { id + "" });
                    return;
                }
            } while (cursor.moveToNext());
        cursor.close();
    }

    /**
     * Returns null when writing fails, after logging the error.
     */
    private static byte[] serializeObject(Serializable object) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ObjectOutput out = null;
        try {
            out = new ObjectOutputStream(b);
            out.writeObject(object);
            // Closing the ObjectOutputStream flushes its buffered bytes into b before toByteArray
            // reads them.
            out.close();
            return b.toByteArray();
        } catch (IOException e) {
            Log.e("serializeObject", "error", e);
        }
        return null;
    }

    /**
     * Returns null on an unknown class or a corrupt stream; callers treat null as an unreadable
     * row.
     */
    private static Object deserializeObject(byte[] bytes) {
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(bytes));

            Object obj = objectInputStream.readObject();

            objectInputStream.close();
            return obj;
        } catch (ClassNotFoundException e) {
            Log.e("deserializeObject", "class not found error", e);
        } catch (IOException e) {
            Log.e("deserializeObject", "io error", e);
        }
        return null;
    }

    /**
     * The Parcel bytes are gzip-compressed, then Base64-encoded with Base64.DEFAULT.
     * Returns null if compression fails.
     */
    private String serializeBundle(final Bundle bundle) {
        // The pooled Parcel is always recycled in the finally block, whether or not compression
        // succeeds.
        Parcel parcel = Parcel.obtain();
        String stringResult = null;
        try {
            parcel.writeBundle(bundle);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream zos = new GZIPOutputStream(new BufferedOutputStream(bos));
            zos.write(parcel.marshall());
            // Closing the GZIP stream writes the gzip trailer and flushes the
            // BufferedOutputStream, so bos holds the complete compressed data only after this
            // line.
            zos.close();
            stringResult = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }

        return stringResult;
    }

    /**
     * Inverse of serializeBundle: Base64-decodes, gunzips in 1024-byte chunks into a byte array,
     * then unmarshalls it into a Parcel. Returns null if decompression fails.
     */
    private Bundle deserializeBundle(final String bundleString) {
        Parcel parcel = Parcel.obtain();
        Bundle bundle = null;
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(
                    Base64.decode(bundleString, Base64.DEFAULT)));
            while ((len = gzipInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            gzipInputStream.close();
            parcel.unmarshall(outputStream.toByteArray(), 0, outputStream.size());
            // unmarshall leaves the data position at the end, so it must be reset to 0 or
            // readBundle would find nothing to read.
            parcel.setDataPosition(0);
            // Uses this class's ClassLoader so Parcelable values inside the Bundle can be
            // re-created.
            bundle = parcel.readBundle(getClass().getClassLoader());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }

        return bundle;
    }

}
