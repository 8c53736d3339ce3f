/*
 * Gives both progress and finish callbacks empty bodies, so a subclass overrides only the callback
 * it needs.
 */
package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;

/**
 * Empty implementation of {@link AsyncProgressListener}.
 */
public abstract class AsyncListenerAdapter implements AsyncProgressListener {

	@Override
	public void onRequestProgress(ResultRequest request, Bundle resultData) {}

	@Override
	public void onRequestFinished(ResultRequest request, Bundle resultData) {}

}
