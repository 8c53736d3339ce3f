/*
 * Robolectric tests of DashboardActivity against Host's backend. They cover how tiles look for
 * each chapter state, the load-failure dialog and its retry, stored chapters outliving a network
 * failure, the side menu with its learning and game switch, and the lock dropping once a purchase
 * is stored. setUp marks the help screen as already shown before any dashboard opens.
 * launchDashboard waits for the three tiles. assertTile checks one tile's texts, colour and lock.
 * tapTile and nextStarted read the intent that Robolectric records for a started activity instead
 * of running that activity.
 */
package com.draritia.bildwoerterbuch.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.draritia.bildwoerterbuch.Host;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.bookmark.BookmarkActivity;
import com.draritia.bildwoerterbuch.chapter.ChapterActivity;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;
import com.draritia.bildwoerterbuch.more.MoreActivity;
import com.draritia.bildwoerterbuch.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 and 14: the dashboard's tiles, its load failure dialog, its side menu and mode switch. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        // Set before any launch, because the dashboard reads this flag when it opens.
        PonsProperties.setHelpScreenShown(true);
    }

    @After
    public void tearDown() throws Exception {
        Host.endProcess();
    }

    @Test
    public void tilesShowChaptersGreyWhenNotDownloadedLockedWhenNotOwned() throws Exception {
        // Downloads only the garden chapter, so the three tiles show three states: not downloaded,
        // downloaded and locked.
        assertEquals("02-garten", Host.download(1).id);
        GridView grid = launchDashboard().findViewById(R.id.gridview);

        // 0xff5f5f5f is the grey of a chapter that is not on the device.
        assertTile(grid.getChildAt(0), "Küche", "La cuisine", 0xff5f5f5f, false);
        // downloaded: its colour; the list gives it no mainColor, so pons_green
        assertTile(grid.getChildAt(1), "Garten", "Le jardin", app.getColor(R.color.pons_green), false);
        assertTile(grid.getChildAt(2), "Badezimmer", "La salle de bains", 0xff5f5f5f, true);
    }

    @Test
    public void noChaptersAtAllShowsFailureDialogWhoseTryAgainLoadsThem() throws Exception {
        // backendDown returns the previous backend URL; the finally block puts it back so the
        // retry below and later tests reach the backend again.
        String backend = Host.backendDown();
        DashboardActivity dashboard;
        try {
            dashboard = Host.launch(new Intent(app, DashboardActivity.class));
            // Opening the dashboard with no stored chapters and no backend ends in the failure
            // dialog; the wait allows up to 20 s.
            Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        } finally {
            System.setProperty("backend.url", backend);
        }
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.load_data_failed), shadowOf(failed).getTitle().toString());
        // While the dialog shows, the progress indicator is hidden.
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_progress).getVisibility());

        // Try again reloads: progress shows at once, and hides again when the three tiles arrive.
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the button's click handler runs before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.dashboard_progress).getVisibility());
        GridView grid = dashboard.findViewById(R.id.gridview);
        Host.runUntil(() -> grid.getChildCount() == 3, 20000);
        assertEquals(View.GONE, dashboard.findViewById(R.id.dashboard_progress).getVisibility());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void storedChaptersStillCountWhenTheNetworkFails() throws Exception {
        // The first load succeeds and stores the chapter list, which the second load falls back on
        // while the backend is down.
        assertTrue(Host.loadDashboard().getBoolean("success"));
        String backend = Host.backendDown();
        try {
            assertTrue(Host.loadDashboard().getBoolean("success"));
        } finally {
            System.setProperty("backend.url", backend);
        }
        assertEquals(3, PonsApp.getInstance().getDashboardChaptersModel().getCount());
    }

    @Test
    public void sideMenuOpensRowsClosesAndSwitchesWhatATileOpens() throws Exception {
        assertEquals("01-kueche", Host.download(0).id);
        DashboardActivity dashboard = launchDashboard();
        GridView grid = dashboard.findViewById(R.id.gridview);
        View menu = dashboard.findViewById(R.id.menu_animated_parent);
        View share = dashboard.findViewById(R.id.menu_row_share);
        View more = dashboard.findViewById(R.id.menu_row_more);
        // The closed menu sits shifted right, with a positive translation, and its lower rows are
        // gone.
        assertTrue(menu.getTranslationX() > 0);
        assertEquals(View.GONE, share.getVisibility());

        dashboard.findViewById(R.id.menu_row_toggle).performClick();
        // The toggle slides the menu in until its translation reaches 0 and its rows show.
        Host.runUntil(() -> menu.getTranslationX() == 0, 5000);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals(View.VISIBLE, more.getVisibility());
        dashboard.findViewById(R.id.menu_row_search).performClick();
        // nextStarted consumes the recorded intents in order, so each click is checked against its
        // own intent.
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
        dashboard.findViewById(R.id.menu_row_bookmark).performClick();
        assertEquals(BookmarkActivity.class.getName(), nextStarted().getComponent().getClassName());
        share.performClick();
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sharing sends a plain text whose start is the app's store page address.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://play.google.com/store/apps/"));
        more.performClick();
        assertEquals(MoreActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back while the menu is open closes the menu instead of finishing the dashboard.
        dashboard.onBackPressed();
        Host.runUntil(() -> menu.getTranslationX() > 0, 5000);
        assertEquals(View.GONE, share.getVisibility());
        assertFalse(dashboard.isFinishing());

        TextView title = dashboard.findViewById(R.id.actionbar_dashboard_title);
        // The gaming row changes the title, hides search and makes tiles open chapters in game
        // mode.
        dashboard.findViewById(R.id.menu_row_gaming).performClick();
        assertEquals(app.getString(R.string.dashboard_gaming), title.getText().toString());
        assertEquals(View.GONE, dashboard.findViewById(R.id.menu_row_search).getVisibility());
        // The default false means the extra must be present and true.
        assertTrue(tapTile(grid, 0).getBooleanExtra(ChapterActivity.EXTRA_GAME_MODE, false));

        dashboard.findViewById(R.id.menu_row_learning).performClick();
        assertEquals(app.getString(R.string.dashboard_learning), title.getText().toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.menu_row_search).getVisibility());
        // Here the default is true, so the assertion passes only if learning mode puts the extra
        // with false.
        assertFalse(tapTile(grid, 0).getBooleanExtra(ChapterActivity.EXTRA_GAME_MODE, true));
    }

    @Test
    public void lockGoesWhenUnlockAllIsOwnedOnReturnToTheDashboard() throws Exception {
        // Built through a controller, so the test can pause, stop, restart and resume the same
        // activity.
        ActivityController<DashboardActivity> controller =
                Robolectric.buildActivity(DashboardActivity.class, new Intent(app, DashboardActivity.class)).setup();
        GridView grid = controller.get().findViewById(R.id.gridview);
        Host.runUntil(() -> grid.getChildCount() == 3, 20000);
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.lock).getVisibility());

        controller.pause().stop();
        // The purchase is stored while the dashboard is stopped, so only the restart and resume
        // can drop the lock on the third tile.
        BillingPreferences.putPurchase(new Purchase("{\"productId\":\"unlock_all\",\"purchaseToken\":\"t\"}", "s"));
        controller.restart().resume();
        Host.runUntil(() -> grid.getChildAt(2).findViewById(R.id.lock).getVisibility() == View.GONE, 5000);
    }

    private DashboardActivity launchDashboard() throws Exception {
        DashboardActivity dashboard = Host.launch(new Intent(app, DashboardActivity.class));
        GridView grid = dashboard.findViewById(R.id.gridview);
        // Allows up to 20 s for the chapter list to load and the grid to lay out its three tiles.
        Host.runUntil(() -> grid.getChildCount() == 3, 20000);
        return dashboard;
    }

    private static void assertTile(View tile, String name, String translation, int colour, boolean locked) {
        assertEquals(name, ((TextView) tile.findViewById(R.id.dashboard_chapter_title)).getText().toString());
        assertEquals(translation, ((TextView) tile.findViewById(R.id.dashboard_chapter_translation)).getText().toString());
        // The background must be a ColorDrawable, or the cast fails the test.
        assertEquals(colour, ((ColorDrawable) tile.findViewById(R.id.dashboard_chapter_background).getBackground()).getColor());
        assertEquals(locked ? View.VISIBLE : View.GONE, tile.findViewById(R.id.lock).getVisibility());
    }

    private Intent tapTile(GridView grid, int position) {
        // Item click with id 0, the same path a user's tap on the tile takes.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        Intent intent = nextStarted();
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
