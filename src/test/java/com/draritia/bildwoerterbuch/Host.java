package com.draritia.bildwoerterbuch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.draritia.bildwoerterbuch.app.PonsApp;
import com.draritia.bildwoerterbuch.async.AsyncResultListener;
import com.draritia.bildwoerterbuch.async.AsyncService;
import com.draritia.bildwoerterbuch.async.PendingRequestSQLHelper;
import com.draritia.bildwoerterbuch.async.ResultRequest;
import com.draritia.bildwoerterbuch.backend.BackendServer;
import com.draritia.bildwoerterbuch.dashboard.processors.ChapterDownloader;
import com.draritia.bildwoerterbuch.dashboard.processors.LoadDashboardProcessor;
import com.draritia.bildwoerterbuch.model.DashboardChapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host's part under Robolectric: the backend stand-in, the services the app
 * starts and stops (one instance per service class, as on a device), the main looper, and a fresh
 * process for every app start.
 */
public final class Host {

    private static BackendServer backend;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private Host() {
    }

    /** Starts the backend stand-in on a free loopback port unless backend.url is given. */
    public static synchronized void startBackend() throws IOException {
        if (backend == null && System.getProperty("backend.url") == null) {
            backend = BackendServer.start("127.0.0.1", 0, new File("stubs/backend/chapters"));
            System.setProperty("backend.url", backend.baseUrl());
        }
    }

    /** Creates, starts and resumes the activity the intent names, as Android does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class cls = Class.forName(intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Launches the activity the app started last, or returns null when it started none. */
    public static <T extends Activity> T launchNext() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : launch(intent);
    }

    /** Runs the app's own request for the chapter list and returns its result. */
    public static Bundle loadDashboard() throws Exception {
        return run(new ResultRequest(LoadDashboardProcessor.class, 0, null));
    }

    /**
     * Loads the chapter list and downloads the chapter at the given position through the app's
     * own requests, as the dashboard does; returns that chapter.
     */
    public static DashboardChapter download(int position) throws Exception {
        loadDashboard();
        DashboardChapter chapter = PonsApp.getInstance().getDashboardChaptersModel().getChapterWithPosition(position);
        Bundle arguments = new Bundle();
        arguments.putSerializable(ChapterDownloader.ARG_CHAPTER, chapter);
        run(new ResultRequest(ChapterDownloader.class, 2, arguments));
        return chapter;
    }

    private static Bundle run(ResultRequest request) throws Exception {
        Bundle[] result = new Bundle[1];
        // the manager holds its listeners weakly
        AsyncResultListener listener = (r, data) -> result[0] = data;
        PonsApp.getAsyncManager().execute(request, listener);
        runUntil(() -> result[0] != null, 20000);
        Reference.reachabilityFence(listener);
        return result[0];
    }

    /** Points backend.url at a closed loopback port; returns the value to put back. */
    public static String backendDown() throws IOException {
        String backend = System.getProperty("backend.url");
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("backend.url", "http://127.0.0.1:" + socket.getLocalPort());
        }
        return backend;
    }

    /** Runs started services and the main looper, moving its clock on, until done() holds. */
    public static void runUntil(BooleanSupplier done, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = app.getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(intent.getComponent().getClassName());
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = app.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class) Class.forName(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Ends the process: its services and the singletons an app start sets up again. */
    public static void endProcess() throws Exception {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
            // the process ends here: its workers finish before the next test's process starts
            Class<?> cls = service.get().getClass();
            Field executor = (cls.getSuperclass() == AsyncService.class ? cls : cls.getSuperclass()).getDeclaredField("mExecutor");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(service.get())).awaitTermination(30, TimeUnit.SECONDS);
        }
        services.clear();
        clear(Picasso.class, "singleton");
        clear(PendingRequestSQLHelper.class, "instance");
        clear(PonsApp.class, "vibrator");
        ImageLoader.getInstance().destroy();
    }

    private static void clear(Class<?> cls, String staticField) throws Exception {
        Field field = cls.getDeclaredField(staticField);
        field.setAccessible(true);
        field.set(null, null);
    }
}
