/*
 * Drives the app's AsyncManager from PonsApp under Robolectric, with Host running the started
 * services and the main looper. It checks result requests for progress, joining a running request,
 * stored results and failure, then stopping all requests, the persistent pending queue, and how
 * requests compare. The test processors are static nested classes whose static fields carry state
 * between the worker threads and the test, so setUp resets them before each test. Host.runUntil
 * polls until a listener or the queue shows the expected state.
 */
package com.draritia.bildwoerterbuch.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.draritia.bildwoerterbuch.Host;
import com.draritia.bildwoerterbuch.app.PonsApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class AsyncManagerTest {

    /** Publishes one progress step, waits until released (or destroyed), returns n * 2. */
    public static class Doubler extends ResultProcessor {
        /**
         * While true, process waits after its progress step, so the test can act on a request that
         * is still running.
         */
        static volatile boolean hold;
        /**
         * Set by the worker so the test can later check that this instance was destroyed and that
         * its thread ended.
         */
        static volatile Doubler running;
        static volatile Thread thread;
        /**
         * Counts calls to process, which shows whether a request was joined or reused instead of
         * run again.
         */
        static final AtomicInteger runs = new AtomicInteger();

        @Override
        public Bundle process(Bundle bundle) {
            runs.incrementAndGet();
            running = this;
            thread = Thread.currentThread();
            Bundle progress = new Bundle();
            progress.putInt("step", 1);
            publishProgress(progress);
            // Polls every millisecond; isDestroyed lets stopAllRequests end the wait even while
            // hold is still true.
            while (hold && !isDestroyed()) {
                LockSupport.parkNanos(1000000);
            }
            Bundle result = new Bundle();
            // For example n = 21 gives 42.
            result.putInt("n", bundle.getInt("n") * 2);
            return result;
        }
    }

    /** Fails while it runs. */
    public static class Failing extends ResultProcessor {
        @Override
        public Bundle process(Bundle bundle) {
            // The test expects this to end the request with a null result bundle.
            throw new IllegalStateException("no result");
        }
    }

    /** A service of the manager's own choosing. */
    public static class OwnService extends ParallelAsyncService {
    }

    /** Can run only when online is set; -1 asks for the queue. */
    public static class Upload extends PendingProcessor {
        /**
         * Chooses the result code, so a run fails until a test sets this to true.
         */
        static volatile boolean online;
        /**
         * Records every run, failed or not, so its size counts how often the queue ran the
         * request.
         */
        static final List<String> words = new CopyOnWriteArrayList<>();

        @Override
        public int process(Bundle arguments) {
            words.add(arguments.getString("word"));
            return online ? RESULT_CODE_SUCCESS : RESULT_CODE_ERROR;
        }
    }

    /** Records what a listener hears. */
    static class Heard extends AsyncListenerAdapter {
        /**
         * Progress and finished callbacks go to separate lists, so a test can wait on either
         * count.
         */
        final List<Bundle> progress = new CopyOnWriteArrayList<>();
        final List<Bundle> results = new CopyOnWriteArrayList<>();

        @Override
        public void onRequestProgress(ResultRequest request, Bundle resultData) {
            progress.add(resultData);
        }

        @Override
        public void onRequestFinished(ResultRequest request, Bundle resultData) {
            results.add(resultData);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private AsyncManager manager;

    /**
     * The static fields outlive each test, so they are reset here; hold starts true so each
     * Doubler pauses after its progress step.
     */
    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        manager = PonsApp.getAsyncManager();
        Doubler.hold = true;
        Doubler.runs.set(0);
        Upload.online = false;
        Upload.words.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Releases any Doubler still waiting before endProcess, which waits for the service
        // workers to finish.
        Doubler.hold = false;
        Host.endProcess();
    }

    /**
     * Code 7 and argument n; equal n gives equal requests, which is what getOrExecute matches on.
     */
    private static ResultRequest doubling(int n) {
        Bundle arguments = new Bundle();
        arguments.putInt("n", n);
        return new ResultRequest(Doubler.class, 7, arguments);
    }

    /**
     * Code 3 with run criterion 1; a second criterion makes a request unequal, as the last test
     * shows.
     */
    private static PendingRequest upload(String word) {
        Bundle arguments = new Bundle();
        arguments.putString("word", word);
        PendingRequest request = new PendingRequest(Upload.class, 3, arguments);
        request.addRunCriteria(1);
        return request;
    }

    @Test
    public void executeReportsProgressAndResultAndGetOrExecuteReusesIt() throws Exception {
        Heard first = new Heard();
        Heard joined = new Heard();
        manager.execute(doubling(21), first);
        // The request counts as in progress straight after execute, before any service has run.
        assertTrue(manager.isRequestInProgress(7));
        Host.runUntil(() -> first.progress.size() == 1, 10000);
        assertEquals(1, first.progress.get(0).getInt("step"));
        // The manager keeps the latest progress bundle by request code.
        assertEquals(1, manager.getLastProgress(7).getInt("step"));

        // An equal request while the first still runs joins it: both listeners get the same bundle
        // and Doubler runs only once.
        manager.getOrExecute(doubling(21), joined);
        Doubler.hold = false;
        Host.runUntil(() -> first.results.size() == 1 && joined.results.size() == 1, 10000);
        assertEquals(42, first.results.get(0).getInt("n"));
        assertSame(first.results.get(0), joined.results.get(0));
        assertFalse(manager.isRequestInProgress(7));
        assertEquals(1, Doubler.runs.get());

        // The stored result answers at once; without storing, the request runs again.
        Heard later = new Heard();
        // The stored result is delivered during getOrExecute itself, so the next assertion needs
        // no waiting.
        manager.getOrExecute(doubling(21), later);
        assertSame(first.results.get(0), later.results.get(0));
        ResultRequest unstored = doubling(5);
        // Without a stored result each getOrExecute runs again: one earlier run plus two here
        // gives 3, and n = 5 gives 10.
        unstored.setStoreLastResult(false);
        manager.getOrExecute(unstored, later);
        Host.runUntil(() -> later.results.size() == 2, 10000);
        manager.getOrExecute(unstored, later);
        Host.runUntil(() -> later.results.size() == 3, 10000);
        assertEquals(10, later.results.get(2).getInt("n"));
        assertEquals(3, Doubler.runs.get());

        // a processor that throws ends its request with an error result and no bundle
        manager.execute(new ResultRequest(Failing.class, 9, null), later);
        Host.runUntil(() -> later.results.size() == 4, 10000);
        // Failing threw, so the listener hears a finished request with no bundle.
        assertNull(later.results.get(3));
        assertFalse(manager.isRequestInProgress(9));
    }

    @Test
    public void stopAllRequestsDestroysTheRunningProcessor() throws Exception {
        Heard heard = new Heard();
        manager.execute(doubling(1), heard);
        Host.runUntil(() -> heard.progress.size() == 1, 10000);
        Doubler stopped = Doubler.running;
        Thread worker = Doubler.thread;

        // In progress ends at once, the running Doubler is destroyed and its worker ends, and no
        // result or stored result is left.
        manager.stopAllRequests();
        assertFalse(manager.isRequestInProgress(7));
        Host.runUntil(() -> stopped.isDestroyed() && !worker.isAlive(), 10000);
        assertEquals(0, heard.results.size());
        assertFalse(manager.hasLastResult(doubling(1)));

        // The same request starts afresh afterwards.
        Doubler.hold = false;
        // After the stop nothing stored answers, so the equal request runs again and 1 doubles to
        // 2.
        manager.getOrExecute(doubling(1), heard);
        Host.runUntil(() -> heard.results.size() == 1, 10000);
        assertEquals(2, heard.results.get(0).getInt("n"));

        // a manager with its own services stops those
        AsyncManager own = new AsyncManager(app, OwnService.class, SerialAsyncService.class);
        Doubler.hold = true;
        Heard ownHeard = new Heard();
        own.execute(doubling(3), ownHeard);
        Host.runUntil(() -> ownHeard.progress.size() == 1, 10000);
        Doubler ownRunning = Doubler.running;
        own.stopAllRequests();
        Host.runUntil(ownRunning::isDestroyed, 10000);
    }

    @Test
    public void pendingRequestIsQueuedUntilItRuns() throws Exception {
        // executePending puts the request in the queue; isRequestPending matches by equality, so a
        // new equal request finds it.
        manager.executePending(upload("Löffel"));
        Host.runUntil(() -> manager.isRequestPending(upload("Löffel")), 10000);
        // a row that no longer reads, as after a change of the class, is passed over
        ContentValues unreadable = new ContentValues();
        // A row whose request bytes do not read back as a request.
        unreadable.put("timestamp", 0L);
        unreadable.put("request", new byte[]{1, 2, 3});
        PendingRequestSQLHelper.getInstance(app).getWritableDatabase().insert("pending_requests", null, unreadable);
        // The unreadable row is passed over and the lookup for a different word still answers
        // false instead of failing.
        assertFalse(manager.isRequestPending(upload("Tasse")));

        // The service started without a request runs the queue; a failure queues it again once.
        Intent serial = new Intent(app, SerialAsyncService.class);
        // Started with no request, the serial service works through the queue; with online false,
        // by now two runs have failed and the list holds one request, still Löffel.
        app.startService(serial);
        Host.runUntil(() -> Upload.words.size() == 2, 10000);
        Host.runUntil(() -> PendingRequestSQLHelper.getInstance(app).getPendingRequestList().size() == 1, 10000);
        assertTrue(manager.isRequestPending(upload("Löffel")));

        // Now the third run succeeds and the request leaves the queue, which ends empty.
        Upload.online = true;
        app.startService(serial);
        Host.runUntil(() -> Upload.words.size() == 3, 10000);
        Host.runUntil(() -> !manager.isRequestPending(upload("Löffel")), 10000);
        assertEquals("Löffel", Upload.words.get(2));
        assertEquals(0, PendingRequestSQLHelper.getInstance(app).getPendingRequestList().size());
    }

    @Test
    public void requestsMatchByClassCodeAndArguments() {
        Bundle nested = new Bundle();
        nested.putString("chapter", "01-kueche");
        Bundle arguments = new Bundle();
        arguments.putBundle("nested", nested);
        ResultRequest request = new ResultRequest(Doubler.class, 7, arguments);
        // Both the outer and the nested bundle are copies, so equality must compare contents, not
        // identity.
        ResultRequest same = new ResultRequest(Doubler.class, 7, new Bundle(arguments));
        same.getArguments().putBundle("nested", new Bundle(nested));
        assertEquals(request, same);
        assertEquals(request.hashCode(), same.hashCode());
        assertNotEquals(request, new ResultRequest(Doubler.class, 8, arguments));
        assertNotEquals(doubling(1), doubling(2));
        Bundle nullA = new Bundle();
        nullA.putString("a", null);
        Bundle nullB = new Bundle();
        nullB.putString("b", null);
        // Both values are null but under different keys, so keys take part in the comparison.
        assertNotEquals(new ResultRequest(Doubler.class, nullA), new ResultRequest(Doubler.class, nullB));

        // The queue stores and restores requests; a parcel copy must still match.
        PendingRequest pending = upload("Tasse");
        pending.getArguments().putBundle("nested", nested);
        // The queue writes requests through a Parcel; the copy read back must equal the original
        // and hash alike.
        Parcel parcel = Parcel.obtain();
        pending.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PendingRequest copy = PendingRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(pending, copy);
        assertEquals(pending.hashCode(), copy.hashCode());
        // The run criteria take part in equality: one added criterion makes the copy differ.
        copy.addRunCriteria(2);
        assertNotEquals(pending, copy);
    }
}
