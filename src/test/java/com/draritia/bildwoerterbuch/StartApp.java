package com.draritia.bildwoerterbuch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app on this machine with Robolectric as its host (see README): the backend stand-in,
 * SplashScreen launched as Android launches it, then the dashboard. Prints each tile and writes a
 * PNG of the screen to target/dashboard.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.startBackend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashScreen.class.getName());
        Activity splash = Host.launch(launcher);
        Host.runUntil(splash::isFinishing, 10000);
        Activity dashboard = Host.launchNext();
        GridView grid = dashboard.findViewById(R.id.gridview);
        Host.runUntil(() -> grid.getAdapter().getCount() > 0, 20000);
        // the thumbnails load on the image loader's threads
        Thread.sleep(1000);
        Host.runUntil(() -> true, 1000);

        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            DashboardChapter ch = (DashboardChapter) grid.getAdapter().getItem(i);
            System.out.println(ch.name + " / " + ch.translation
                    + (ChapterUtils.isChapterPresent(ch) ? ", downloaded" : ", not downloaded")
                    + (ChapterUtils.isChapterInOwnership(ch, false) ? "" : ", locked"));
        }
        View screen = dashboard.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/dashboard.png");
    }

    @After
    public void end() throws Exception {
        Host.endProcess();
    }
}
