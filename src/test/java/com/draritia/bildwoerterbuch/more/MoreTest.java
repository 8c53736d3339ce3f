package com.draritia.bildwoerterbuch.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.draritia.bildwoerterbuch.BuildConfig;
import com.draritia.bildwoerterbuch.Host;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.dashboard.DashboardActivity;
import com.draritia.bildwoerterbuch.helpscreen.HelpScreenActivity;
import com.draritia.bildwoerterbuch.model.properties.PonsProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MoreActivity more;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        more = Host.launch(new Intent(app, MoreActivity.class));
    }

    @After
    public void tearDown() throws Exception {
        Host.endProcess();
    }

    /** Taps the row with the given text and returns the intent it started, null if none. */
    private Intent tap(int text) {
        ViewGroup rows = (ViewGroup) more.findViewById(R.id.version).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row).getText().toString().equals(app.getString(text))) {
                assertTrue(row.performClick());
                return shadowOf(app).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + app.getString(text));
    }

    @Test
    public void rowsStartTheirPages() throws Exception {
        assertTrue(((TextView) more.findViewById(R.id.version)).getText().toString().contains(BuildConfig.VERSION_NAME));

        Intent share = tap(R.string.more_share_app);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.draritia.bildwoerterbuch_fr"));

        Intent feedback = tap(R.string.more_feedback);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto", feedback.getData().getScheme());
        assertEquals(app.getString(R.string.feedback_mail), feedback.getData().getSchemeSpecificPart());

        assertEquals(app.getString(R.string.url_more_from_pons), tap(R.string.more_more_apps).getDataString());

        Intent imprint = tap(R.string.more_imprint);
        assertEquals(app.getString(R.string.url_imprint), imprint.getStringExtra("EXTRA_URL"));
        Intent policy = tap(R.string.more_privacy_policy);
        WebActivity web = Host.launch(policy);
        WebView view = web.findViewById(R.id.webview);
        assertEquals(app.getString(R.string.url_policy), shadowOf(view).getLastLoadedUrl());

        // No browser: the FAQ opens in the app, rating opens nothing.
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.checkActivities(true);
        Intent faq = tap(R.string.more_faq);
        assertEquals(WebActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals(app.getString(R.string.url_faq), faq.getStringExtra("EXTRA_URL"));
        assertEquals(null, tap(R.string.more_rate_app));

        // A browser but no store app: both open in the browser.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        faq = tap(R.string.more_faq);
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(app.getString(R.string.url_faq), faq.getDataString());
        assertEquals("http://play.google.com/store/apps/details?id=com.draritia.bildwoerterbuch_fr",
                tap(R.string.more_rate_app).getDataString());
    }

    @Test
    public void helpReopensHelpScreenAndRestoreFindsNothing() throws Exception {
        PonsProperties.setHelpScreenShown(true);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();

        Intent help = tap(R.string.more_help);
        assertFalse(PonsProperties.isHelpScreenShown());
        assertEquals(DashboardActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, help.getFlags());
        dashboard.newIntent(help);
        Activity helpScreen = Host.launchNext();
        assertTrue(helpScreen instanceof HelpScreenActivity);
        assertTrue(PonsProperties.isHelpScreenShown());
        helpScreen.findViewById(R.id.help_close).performClick();
        assertTrue(helpScreen.isFinishing());

        tap(R.string.more_restore_purchases);
        Host.runUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        }, 10000);
        assertEquals(app.getString(R.string.restore_purchases_no_items),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
