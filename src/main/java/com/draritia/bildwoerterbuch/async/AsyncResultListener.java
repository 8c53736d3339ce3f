package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;

/**
 * Hears the final result of a {@link ResultRequest}, on the main thread.
 */
public interface AsyncResultListener {

	void onRequestFinished(ResultRequest request, Bundle resultData);

}
