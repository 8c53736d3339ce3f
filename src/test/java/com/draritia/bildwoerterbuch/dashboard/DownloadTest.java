/*
 * Robolectric tests of the dashboard's chapter download, its cancel, its failure dialogs,
 * deleting, voucher entry, and store purchase and restore. Most run against Host's backend. serve
 * swaps in a local HttpServer: the test sets its answer to any .zip request, each query goes into
 * queries, and the second half of the body can wait on a latch so a download can be caught midway.
 * end releases that latch, stops the server and restores backend.url for the next test. The
 * helpers build tiles straight from the grid adapter and wait for dialogs through
 * ShadowAlertDialog.
 */
package com.draritia.bildwoerterbuch.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.draritia.bildwoerterbuch.Host;
import com.draritia.bildwoerterbuch.R;
import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.billing.voucher.VoucherData;
import com.draritia.bildwoerterbuch.dashboard.processors.ChapterDownloader;
import com.draritia.bildwoerterbuch.dashboard.processors.ChapterDownloader.ResultError;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.draritia.bildwoerterbuch.model.properties.BillingPreferences;
import com.draritia.bildwoerterbuch.utils.ChapterUtils;
import com.draritia.bildwoerterbuch.utils.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Request;

/** Jobs 4-7: download, delete, locked chapter (voucher) and purchase/restore from the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Tile colour of a chapter that is not on the device.
     */
    private static final int GREY = 0xFF5F5F5F;
    /**
     * Error code -1, which maps to INVALID and shows as the invalid-voucher dialog.
     */
    private static final String REFUSED = "{\"errorCode\": -1}";

    /**
     * Saved in start, because serve and Host.backendDown overwrite the backend.url property.
     */
    private String backendUrl;
    private HttpServer server;
    /**
     * Synchronized, because the server's handler thread adds queries while the test thread reads
     * them.
     */
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());
    /**
     * With a count of 1, a handler given this latch sends half its body and then blocks until the
     * latch is counted down.
     */
    private final CountDownLatch hold = new CountDownLatch(1);

    @Before
    public void start() throws Exception {
        Host.startBackend();
        backendUrl = System.getProperty("backend.url");
    }

    @After
    public void end() throws Exception {
        // Released before the server stops, so a handler still blocked on hold can finish.
        hold.countDown();
        if (server != null) server.stop(0);
        System.setProperty("backend.url", backendUrl);
        Host.endProcess();
    }

    @Test
    public void tappingATileDownloadsTheChapter() throws Exception {
        GridView grid = dashboard();
        assertEquals(GREY, background(grid, 0));
        tap(grid, 0);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        // The progress dialog closes when the download and unpacking end; up to 20 s is allowed.
        Host.runUntil(() -> !progress.isShowing(), 20000);

        File dir = ChapterUtils.getChapterPath(chapter(grid, 0));
        // An unpacked chapter has its .ready marker and index.xml, and its zip is removed
        // afterwards.
        assertTrue(new File(dir, ".ready").isFile() && new File(dir, "index.xml").isFile());
        assertFalse(new File(dir, "01-kueche.zip").exists());
        // An empty query matches every word: 2 vignette words + 3 scene words = 5.
        assertEquals(5, PonsApp.getSQLHelper().searchForWords("", true).size());
        // Once downloaded, the tile takes the kitchen's own colour.
        assertEquals(0xFFE07020, background(grid, 0));
    }

    @Test
    public void cancelStopsTheRunningDownload() throws Exception {
        GridView grid = dashboard();
        // The real package is served, but its second half waits on hold, so the download stays in
        // flight.
        serve(200, packageOf("01-kueche"), hold);
        tap(grid, 0);
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Progress above 0 means the first half has arrived and the worker is blocked
        // mid-download.
        Host.runUntil(() -> progress.getProgress() > 0, 20000);
        // Finds the thread whose stack is inside ChapterDownloader.process; get() fails the test
        // if there is none.
        Thread worker = Thread.getAllStackTraces().keySet().stream().filter(DownloadTest::downloading).findFirst().get();

        // The progress dialog's positive button cancels the download.
        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> !progress.isShowing(), 5000);
        Host.runUntil(() -> true, 1000); // the host stops the service the click stopped
        // Lets the held response finish, so the worker can see the cancel and return.
        hold.countDown();
        // Waits until the worker has left process, so the checks below see its final state.
        Host.runUntil(() -> !downloading(worker), 20000);

        // A cancelled download leaves no chapter files, no searchable words and a grey tile.
        assertFalse(ChapterUtils.isChapterPresent(chapter(grid, 0)));
        assertTrue(PonsApp.getSQLHelper().searchForWords("", true).isEmpty());
        assertEquals(GREY, background(grid, 0));
    }

    @Test
    public void failuresShowTheirDialogs() throws Exception {
        GridView grid = dashboard();
        byte[] zip = packageOf("01-kueche");
        // a port nobody listens on: the connection is refused
        Host.backendDown();
        // No answer at all is reported with error code 0.
        AlertDialog noConnection = awaitDialog(grid, 0);
        assertEquals("Etwas ist schiefgelaufen", shadowOf(noConnection).getTitle().toString());
        assertEquals("Ein unerwarteter Fehler ist aufgetreten (Fehlercode 0).", shadowOf(noConnection).getMessage().toString());

        // A 500 whose body carries errorCode 42 shows that code in the message; a latch of 0 holds
        // nothing back.
        serve(500, "{\"errorCode\": 42}".getBytes(), new CountDownLatch(0));
        assertEquals("Ein unerwarteter Fehler ist aufgetreten (Fehlercode 42).", shadowOf(awaitDialog(grid, 0)).getMessage().toString());

        // a package cut short fails to unpack (null result), a failure when unlock_all is owned
        BillingPreferences.putPurchase(new Purchase("{\"productId\":\"unlock_all\"}", "sig"));
        // Half a valid zip, sent in full with no hold.
        serve(200, Arrays.copyOf(zip, zip.length / 2), new CountDownLatch(0));
        assertEquals("Download fehlgeschlagen", shadowOf(awaitDialog(grid, 0)).getTitle().toString());
        // The failed unpack leaves no chapter on the device.
        assertFalse(ChapterUtils.isChapterPresent(chapter(grid, 0)));
    }

    @Test
    public void longPressDeletesADownloadedChapter() throws Exception {
        DashboardChapter kitchen = Host.download(0);
        GridView grid = dashboard();
        assertEquals(0xFFE07020, background(grid, 0));
        // The listener returns true only when it handles the press, which it does for a downloaded
        // chapter, and it names the chapter's translation in the confirmation.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, tile(grid, 0), 0, 0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Soll das Kapitel „La cuisine“ vom Gerät gelöscht werden?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> !confirm.isShowing(), 5000);

        // Confirming removes the chapter directory and its words, and the tile turns grey again.
        assertFalse(ChapterUtils.getChapterPath(kitchen).exists());
        assertTrue(PonsApp.getSQLHelper().searchForWords("", true).isEmpty());
        assertEquals(GREY, background(grid, 0));
        // a chapter not on the device offers no delete
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, tile(grid, 1), 1, 0));
    }

    @Test
    public void refusedVoucherIsSentShownAndForgotten() throws Exception {
        // The device id set here appears as the imei parameter of the voucher query.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4e1d");
        GridView grid = dashboard();
        assertEquals(View.VISIBLE, tile(grid, 2).findViewById(R.id.lock).getVisibility());
        serve(403, REFUSED.getBytes(), new CountDownLatch(0));

        LinearLayout options = accessOptions(grid, 2);
        // A locked tile offers voucher, buy all and restore, in that order.
        assertEquals(3, options.getChildCount());
        assertEquals("Gutscheincode einlösen", ((TextView) options.getChildAt(0)).getText().toString());
        assertEquals("Alle Kapitel kaufen", ((TextView) options.getChildAt(1)).getText().toString());
        assertEquals("Käufe wiederherstellen", ((TextView) options.getChildAt(2)).getText().toString());
        options.getChildAt(0).performClick();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) entry.findViewById(R.id.voucher_edittext)).setText("ABC 123");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AlertDialog error = awaitDialog();
        assertEquals("Ungültiger Gutschein", shadowOf(error).getTitle().toString());
        // The query carries code, imei, device and platform in that order, each URL-encoded.
        assertEquals("code=ABC+123&imei=4e1d&device=" + URLEncoder.encode(Build.MODEL, "UTF-8") + "&platform=ANDROID", queries.get(0));
        // A refused voucher is not stored.
        assertNull(BillingPreferences.getVoucherEntries());

        // OK offers the entry again with the refused code; an empty entry only closes it
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Waits for the entry dialog to open again in place of the error dialog.
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != error, 5000);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = again.findViewById(R.id.voucher_edittext);
        assertEquals("ABC 123", code.getText().toString());
        code.setText("");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runUntil(() -> !again.isShowing(), 5000);
        // An empty code sends no request and opens no new dialog: the latest dialog is still the
        // closed entry and queries holds one item.
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, queries.size());
    }

    @Test
    public void purchaseAndRestoreThroughTheStore() throws Exception {
        GridView grid = dashboard();
        // Child 2 is restore; with nothing bought it reports that no purchases were found.
        accessOptions(grid, 2).getChildAt(2).performClick();
        assertEquals("Es wurden keine Käufe gefunden.", shadowOf(awaitDialog()).getMessage().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps are blocked 2 s after a dialog
        // Child 1 is buy all; after it, no dialog shows and unlock_all is not owned.
        accessOptions(grid, 2).getChildAt(1).performClick();
        Host.runUntil(() -> true, 1000);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(BillingPreferences.hasItem("unlock_all"));

        // a stored purchase owns the locked chapter; the download carries it, the backend refuses it
        String json = "{\"productId\":\"unlock_all\",\"purchaseToken\":\"t&1\"}";
        BillingPreferences.putPurchase(new Purchase(json, "c2ln+/="));
        serve(403, REFUSED.getBytes(), new CountDownLatch(0));
        assertEquals("Ungültiger Gutschein", shadowOf(awaitDialog(grid, 2)).getTitle().toString());
        // The signature's "+", "/" and "=" come out as %2B, %2F and %3D, and the JSON is encoded
        // the same way.
        assertEquals("signedData=" + URLEncoder.encode(json, "UTF-8") + "&signature=c2ln%2B%2F%3D", queries.get(0));
    }

    @Test
    public void serverErrorCodesMapToErrors() {
        // -1, -2 and -3 have their own errors; 0 and any unlisted code, such as 42, fall back to
        // SOMETHING_WENT_WRONG.
        assertEquals(ResultError.INVALID, ResultError.getValueByErrorCode(-1));
        assertEquals(ResultError.WRONG_APP_VERSION, ResultError.getValueByErrorCode(-2));
        assertEquals(ResultError.NETWORK_ERROR, ResultError.getValueByErrorCode(-3));
        assertEquals(ResultError.SOMETHING_WENT_WRONG, ResultError.getValueByErrorCode(0));
        assertEquals(ResultError.SOMETHING_WENT_WRONG, ResultError.getValueByErrorCode(42));
    }

    @Test
    public void voucherQueryIsEncodedAndAnEmptyOneOwnsNothing() throws Exception {
        // Space becomes "+", "&" becomes %26 and "=" becomes %3D, so the code cannot split or add
        // a parameter.
        assertEquals("code=A+B%26C%3D&imei=1f&device=Pixel+7&platform=ANDROID",
                new VoucherData("A B&C=", "1f", "Pixel 7", "ANDROID").toUrlQueryParameter());
        // An empty imei and a null device are both left out of the query.
        assertEquals("code=X&platform=ANDROID", new VoucherData("X", "", null, "ANDROID").toUrlQueryParameter());

        DashboardChapter locked = new DashboardChapter();
        // Voucher entries with an empty code own no chapter, while a filled entry owns even a
        // locked one.
        BillingPreferences.setVoucherEntries(new VoucherData("", "", "", ""));
        assertFalse(ChapterUtils.isChapterInOwnership(locked, false));
        BillingPreferences.setVoucherEntries(new VoucherData("X", "1f", "Pixel 7", "ANDROID"));
        assertTrue(ChapterUtils.isChapterInOwnership(locked, false));
    }

    /** Launches the dashboard and waits for its three tiles and the billing setup. */
    private static GridView dashboard() throws Exception {
        DashboardActivity activity = Host.launch(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
        GridView grid = activity.findViewById(R.id.gridview);
        // Also waits for the billing setup, because tapping a locked tile offers store options.
        Host.runUntil(() -> grid.getAdapter().getCount() == 3 && PonsApp.getBillingHelper().checkSetupDone(), 20000);
        return grid;
    }

    private static View tile(GridView grid, int position) {
        // Passing a null convertView builds a fresh tile from the adapter's current data, whatever
        // the grid has laid out.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static int background(GridView grid, int position) {
        return ((ColorDrawable) tile(grid, position).findViewById(R.id.dashboard_chapter_background).getBackground()).getColor();
    }

    private static DashboardChapter chapter(GridView grid, int position) {
        return (DashboardChapter) grid.getAdapter().getItem(position);
    }

    private static void tap(GridView grid, int position) {
        // Clicks with a freshly built view, so taps work even for tiles the grid has not laid out.
        grid.performItemClick(tile(grid, position), position, 0);
    }

    private static LinearLayout accessOptions(GridView grid, int position) throws Exception {
        tap(grid, position);
        // Waits for a showing dialog that has the option container, which tells the access dialog
        // apart from other dialogs.
        Host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.access_option_container) != null, 5000);
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.access_option_container);
    }

    private static AlertDialog awaitDialog(GridView grid, int position) throws Exception {
        tap(grid, position);
        return awaitDialog();
    }

    /** Waits for an alert dialog that is not a progress dialog to show. */
    private static AlertDialog awaitDialog() throws Exception {
        Host.runUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog and a download's progress shows first, so it is
            // skipped until the result dialog appears.
            return dialog.isShowing() && !(dialog instanceof ProgressDialog);
        }, 20000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean downloading(Thread thread) {
        // A thread counts as downloading while any frame of its stack is
        // ChapterDownloader.process.
        return Arrays.stream(thread.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("process")
                && frame.getClassName().equals(ChapterDownloader.class.getName()));
    }

    private static byte[] packageOf(String id) throws IOException {
        // Fetches a real package from Host's backend, so it must run before backend.url is pointed
        // elsewhere.
        Request request = new Request.Builder().url(System.getProperty("backend.url") + "/chapters/" + id + ".zip").build();
        return HttpUtils.createHttpClient().newCall(request).execute().body().bytes();
    }

    /**
     * Points the app at a server that answers a package request with status and body, recording
     * its query; the second half of the body waits for gate.
     */
    private void serve(int status, byte[] body, CountDownLatch gate) throws IOException {
        // Only one server runs at a time; a new serve call replaces the old one.
        if (server != null) server.stop(0);
        // Port 0 on loopback lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only package requests get the chosen answer; any other path gets 404 with no body,
            // marked by -1.
            if (exchange.getRequestURI().getPath().endsWith(".zip")) {
                queries.add(exchange.getRequestURI().getRawQuery());
                // The declared length is the full body, so a client that has read the first half
                // keeps waiting for the rest while gate is closed.
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                // A 10-byte body goes out as 5 bytes, then 5 after the gate; an 11-byte body goes
                // out as 5, then 6.
                out.write(body, 0, body.length / 2);
                out.flush();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    // An interrupted wait ends the exchange as an I/O failure.
                    throw new IOException(e);
                }
                out.write(body, body.length / 2, body.length - body.length / 2);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        // From here on, the app's package requests go to this server.
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }
}
