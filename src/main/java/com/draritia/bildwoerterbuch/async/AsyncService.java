package com.draritia.bildwoerterbuch.async;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The started service the requests run in. It keeps the {@link ResultProcessor}s that are
 * running, so that destroying the service (as {@link AsyncManager#stopAllRequests()} does) tells
 * each of them through {@link ResultProcessor#onDestroy()}.
 */
public abstract class AsyncService extends Service {

	private final Set<ResultProcessor> mResultProcessors = new HashSet<ResultProcessor>();

	public void registerResultProcessor(ResultProcessor processor) {
		synchronized (mResultProcessors) {
			mResultProcessors.add(processor);
		}
	}

	public void unregisterResultProcessor(ResultProcessor processor) {
		synchronized (mResultProcessors) {
			mResultProcessors.remove(processor);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ArrayList<ResultProcessor> running;
		synchronized (mResultProcessors) {
			running = new ArrayList<ResultProcessor>(mResultProcessors);
			mResultProcessors.clear();
		}
		for (ResultProcessor processor : running) {
			processor.onDestroy();
		}
	}

}
