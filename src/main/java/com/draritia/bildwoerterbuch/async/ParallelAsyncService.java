package com.draritia.bildwoerterbuch.async;

import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs every {@link ResultRequest} it is started with on its own background thread.
 */
public class ParallelAsyncService extends AsyncService {

	private ExecutorService mExecutor;

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutor = Executors.newCachedThreadPool();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// stopAllRequests restarts the service without a request
		if (intent != null && intent.hasExtra(AsyncManager.INTENT_EXTRA_REQUEST)) {
			mExecutor.execute(new IntentRunnable(this, intent));
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// running processors end through isDestroyed; no new work is taken
		super.onDestroy();
		mExecutor.shutdown();
	}

}
