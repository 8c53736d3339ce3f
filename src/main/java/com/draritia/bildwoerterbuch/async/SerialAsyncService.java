package com.draritia.bildwoerterbuch.async;

import android.content.Intent;
import android.os.Parcelable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the {@link PendingRequest}s one after another on one background thread. Started without a
 * request, it runs the queued requests of {@link PendingRequestSQLHelper} again.
 */
public class SerialAsyncService extends AsyncService {

	private ExecutorService mExecutor;

	@Override
	public void onCreate() {
		super.onCreate();
		mExecutor = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.hasExtra(AsyncManager.INTENT_EXTRA_REQUEST)) {
			mExecutor.execute(new PendingRunnable(this, intent));
		} else {
			mExecutor.execute(new Runnable() {
				@Override
				public void run() {
					// requests that return -1 again are queued again by PendingRunnable
					for (PendingRequest request : PendingRequestSQLHelper.getInstance(SerialAsyncService.this).getAndRemovePendingRequestList()) {
						Intent pending = new Intent();
						pending.putExtra(AsyncManager.INTENT_EXTRA_REQUEST, (Parcelable) request);
						new PendingRunnable(SerialAsyncService.this, pending).run();
					}
				}
			});
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mExecutor.shutdown();
	}

}
