package com.draritia.bildwoerterbuch.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.GridView;

import com.draritia.bildwoerterbuch.BuildConfig;
import com.draritia.bildwoerterbuch.Host;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.SplashScreen;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.helpscreen.HelpScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.Authenticator;

import okhttp3.HttpUrl;

/** Jobs 1 and 3: the splash screen, and the help screen and first-download offer of a first start. */
@RunWith(RobolectricTestRunner.class)
// SplashScreen instrumented: its System.currentTimeMillis then reads the simulated clock
@Config(instrumentedPackages = "com.draritia.bildwoerterbuch.SplashScreen")
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Host.endProcess();
    }

    @Test
    public void splashLoadsDashboardAndOpensItAfterBillingSetupAndOneAndAHalfSeconds() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashScreen.class.getName());
        long start = SystemClock.uptimeMillis();
        Activity splash = Host.launch(launcher);

        Host.runUntil(() -> SystemClock.uptimeMillis() - start >= 1400, 10000);
        assertTrue(PonsApp.getBillingHelper().checkSetupDone());
        assertNull(shadowOf(app).peekNextStartedActivity());
        // the splash screen started the chapter list load: it lands in SQLite
        Host.runUntil(() -> PonsApp.getSQLHelper().readDashboardChaptersModel("de").getCount() == 3, 20000);

        Host.runUntil(splash::isFinishing, 10000);
        assertTrue(SystemClock.uptimeMillis() - start >= 1500);
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // a later start in the same process, billing already set up: it loads again and waits too
        Host.runUntil(() -> !PonsApp.getAsyncManager().isRequestInProgress(0), 20000);
        long again = SystemClock.uptimeMillis();
        Activity splash2 = Host.launch(launcher);
        assertTrue(PonsApp.getAsyncManager().isRequestInProgress(0));
        Host.runUntil(splash2::isFinishing, 10000);
        assertTrue(SystemClock.uptimeMillis() - again >= 1500);

        // the app's credentials answer a challenge of the API host and of no other host
        String api = HttpUrl.get(BuildConfig.API_BASE).host();
        assertNotNull(Authenticator.requestPasswordAuthentication(api, null, 443, "https", "", "basic"));
        assertNull(Authenticator.requestPasswordAuthentication("images.example", null, 443, "https", "", "basic"));
    }

    @Test
    public void firstStartShowsHelpOnceThenOffersFirstFreeChapter() throws Exception {
        DashboardActivity dashboard = Host.launch(new Intent(app, DashboardActivity.class));
        Host.runUntil(() -> shadowOf(dashboard).peekNextStartedActivityForResult() != null, 20000);
        IntentForResult help = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(HelpScreenActivity.class.getName(), help.intent.getComponent().getClassName());
        assertEquals(4, help.requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the help screen closes; the offer names the first free chapter
        Activity helpScreen = Host.launch(help.intent);
        helpScreen.findViewById(R.id.help_close).performClick();
        assertTrue(helpScreen.isFinishing());
        shadowOf(dashboard).receiveResult(help.intent, Activity.RESULT_CANCELED, null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(R.string.ask_for_first_download, "La cuisine"),
                shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // the next start: neither again
        dashboard.finish();
        DashboardActivity next = Host.launch(new Intent(app, DashboardActivity.class));
        GridView grid = next.findViewById(R.id.gridview);
        Host.runUntil(() -> grid.getAdapter().getCount() == 3, 20000);
        assertNull(shadowOf(next).getNextStartedActivityForResult());
        assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
    }
}
