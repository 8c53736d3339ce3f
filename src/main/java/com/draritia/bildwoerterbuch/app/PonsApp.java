/*
 * Builds the app-wide services once at process start and hands them out through static getters: an
 * async task manager, the SQL helper, the billing helper, a cached dashboard model and a lazily
 * fetched vibrator. onCreate also configures two image loaders, Picasso and Universal Image
 * Loader, to download through OkHttp clients from HttpUtils. It then installs a default
 * Authenticator for the API host. Every static getter reads INSTANCE, so each needs onCreate to
 * have run first.
 */
package com.draritia.bildwoerterbuch.app;

import android.app.Application;
import android.os.Vibrator;

import com.squareup.picasso.OkHttp3Downloader;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.draritia.bildwoerterbuch.BuildConfig;
import com.draritia.bildwoerterbuch.async.AsyncManager;
import com.draritia.bildwoerterbuch.billing.IabHelper;
import com.draritia.bildwoerterbuch.model.DashboardChaptersModel;
import com.draritia.bildwoerterbuch.model.sql.SQLHelper;
import com.draritia.bildwoerterbuch.utils.HttpUtils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PonsApp extends Application {

    /**
     * Set in onCreate; before that, getInstance returns null and the other static getters throw
     * NullPointerException.
     */
    private static PonsApp INSTANCE;
    private SQLHelper sqlHelper;
    private AsyncManager asyncmanager;
    /**
     * Null until a caller stores a model with setDashboardChaptersModel, so readers must handle
     * null.
     */
    private DashboardChaptersModel mDashboardChaptersModel = null;
    private static Vibrator vibrator;
    private IabHelper billingHelper;

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first, so getInstance already works during the setup below; the other getters
        // return null until their field is set.
        INSTANCE = this;

        asyncmanager = new AsyncManager(this);
        asyncmanager.enableDebug(true);

        sqlHelper = new SQLHelper(this);
        billingHelper = new IabHelper(this);

        initImageLoader();
        initHttp();
    }

    private void initImageLoader() {

        OkHttpClient client = HttpUtils.createHttpClient();
        // 1024 * 1024 * 5 = 5,242,880 bytes, the size limit of the in-memory image cache.
        final int IMG_CACHE_SIZE = 1024 * 1024 * 5;

        Picasso picasso = new Picasso.Builder(this)
                .downloader(new OkHttp3Downloader(client))
                .build();
        // Picasso accepts a singleton only once; a second call, or one after Picasso has built its
        // default instance, throws IllegalStateException.
        Picasso.setSingletonInstance(picasso);

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true).build();

        ImageLoaderConfiguration.Builder imageLoaderBuilder = new ImageLoaderConfiguration.Builder(this);

        // Images are cached on disk and in memory by default; the memory cache evicts the least
        // frequently used bitmaps once the 5 MB limit is reached.
        imageLoaderBuilder.defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new UsingFreqLimitedMemoryCache(IMG_CACHE_SIZE))
                .imageDownloader(new BaseImageDownloader(this) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // load through OkHttp, fall back to the default downloader on failure
                        try {
                            Request request = new Request.Builder()
                                    .url(imageUri)
                                    .build();
                            // Each image builds its own client. An error status, or any exception,
                            // including a null body, falls through to the default downloader,
                            // which fetches the same URI again.
                            Response response = HttpUtils.createHttpClient().newCall(request).execute();
                            if (response.isSuccessful()) {
                                return response.body().byteStream();
                            }
                            response.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return super.getStreamFromNetwork(imageUri, extra);
                    }
                });

        imageLoaderBuilder.writeDebugLogs();
        ImageLoaderConfiguration imageLoaderConfiguration = imageLoaderBuilder.build();

        ImageLoader.getInstance().init(imageLoaderConfiguration);

    }

    public void initHttp() {
        // Turns off HTTP keep-alive for the platform's URL connections, so each request opens a
        // fresh connection.
        System.setProperty("http.keepAlive", "false");

        // The process-wide default Authenticator answers the HttpURLConnection credential
        // challenges of the API host alone; other hosts get no credentials.
        Authenticator.setDefault(new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                // getRequestingHost can be null, and equalsIgnoreCase(null) is false, so such
                // requests also get no credentials; the base URL is parsed again on every
                // challenge.
                if (!HttpUrl.get(BuildConfig.API_BASE).host().equalsIgnoreCase(getRequestingHost())) {
                    return null;
                }
                // A new char array is built for every challenge.
                return new PasswordAuthentication(BuildConfig.API_USER, BuildConfig.API_PASSWORD.toCharArray());
            }
        });
    }

    public static PonsApp getInstance() {
        return INSTANCE;
    }

    public static SQLHelper getSQLHelper() {
        return INSTANCE.sqlHelper;
    }

    public static AsyncManager getAsyncManager() {
        return INSTANCE.asyncmanager;
    }

    /**
     * Unlike the getters above, this is an instance method, reached through getInstance().
     */
    public DashboardChaptersModel getDashboardChaptersModel() {
        return mDashboardChaptersModel;
    }

    public static IabHelper getBillingHelper() {
        return INSTANCE.billingHelper;
    }

    public void setDashboardChaptersModel(DashboardChaptersModel dashboardChaptersModel) {
        mDashboardChaptersModel = dashboardChaptersModel;
    }

    public static Vibrator getVibrator() {
        // Double-checked so the service lookup happens once; later calls return the cached
        // Vibrator without locking.
        if (vibrator == null) {
            synchronized (PonsApp.class) {
                if (vibrator == null) {
                    // Uses getInstance(), so calling this before the application's onCreate throws
                    // NullPointerException.
                    vibrator = (Vibrator) PonsApp.getInstance().getSystemService(VIBRATOR_SERVICE);
                }
            }
        }

        return vibrator;
    }
}
