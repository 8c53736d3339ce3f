/*
 * Static helpers for converting dp to pixels, detecting tablets, turning a Bundle into a compact
 * string and back, and sizing an activity's window as a dimmed popup. serializeBundle parcels,
 * gzips and Base64-encodes a Bundle, and deserializeBundle reverses those steps. Both return null
 * when an IOException occurs.
 */
package com.draritia.bildwoerterbuch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.draritia.bildwoerterbuch.app.PonsApp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {
    public static float dpToPx(int dp) {
        // Without an application instance, dp is returned unchanged; otherwise it is scaled by the
        // display density, so 16 dp at density 2.0 gives 32 px.
        if (PonsApp.getInstance() == null) return dp;

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, PonsApp.getInstance().getResources().getDisplayMetrics());
    }

    public static float dpToPx(Context context, int dp) {
        // The conversion uses the application's display metrics, the same ones the one-argument
        // form uses.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, PonsApp.getInstance().getResources().getDisplayMetrics());
    }

    public static boolean isTablet(Context context) {
        // The masked screen-size bucket is compared, so both large and xlarge screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String serializeBundle(final Bundle bundle) {
        // Parcels come from a pool and must be recycled, which the finally block does on success
        // and on failure.
        Parcel parcel = Parcel.obtain();
        String compressedParcel = null;

        try {
            bundle.writeToParcel(parcel, 0);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(new BufferedOutputStream(byteArrayOutputStream));
            gzipOutputStream.write(parcel.marshall());
            // Closing before toByteArray flushes the buffered data and writes the gzip trailer;
            // without it the output would be cut short.
            gzipOutputStream.close();
            // DEFAULT Base64 inserts line breaks; deserializeBundle decodes with the same flag.
            compressedParcel = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return  compressedParcel;
    }

    public static Bundle deserializeBundle(final String str) {
        // Expects a string produced by serializeBundle; the parcel is recycled in every case.
        Parcel parcel = Parcel.obtain();

        Bundle result = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            int read;

            // Reads the gzip stream in 1024-byte chunks until end of stream to collect the whole
            // marshalled parcel.
            while((read = in.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            in.close();

            parcel.unmarshall(byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.size());
            // Unmarshalling leaves the position at the end, so it is rewound before the Bundle is
            // read back.
            parcel.setDataPosition(0);
            result = Bundle.CREATOR.createFromParcel(parcel);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return result;
    }


    /**
     * Shows the activity as a dimmed popup window sized relative to the screen.
     */
    public static void showAsPopup(Activity activity) {
        // Window features must be requested before content is set, so call this before
        // setContentView.
        activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);

        // dim the background of the app.
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
        );

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        // overwritten below
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        Display display = activity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;

        int w;
        int h;

        // Landscape takes half the width and 80% of the height, portrait two thirds of each, so a
        // 1080x1920 portrait screen gives 720x1280.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = (int) (x * 0.5);    // we make the image take half of the screen.
            h = (int) (y * 0.8);    // 80% of the screen height
        } else {
            w = (int) (x * (2.0 / 3));
            h = (int) (y * (2.0 / 3));
        }

        // minimum width of 600 pixels
        if(w < 600) {
            // Only the width has a floor: a 1000 px wide landscape screen gives 500, raised to
            // 600. The height is never clamped.
            w = 600;
        }
        lp.width = w;

        lp.alpha = 1.0f;    // this is the default anyway, but setting to be sure
        lp.dimAmount = 0.5f;    // now we can see the background image which is darker

        // resize the dialog.
        lp.height = h;
        // The changed attributes only take effect once written back to the window.
        activity.getWindow().setAttributes(lp);
    }
}
