package com.draritia.bildwoerterbuch.async;

import android.os.Bundle;

/**
 * Also hears the progress a {@link ResultProcessor} publishes.
 */
public interface AsyncProgressListener extends AsyncResultListener {

	void onRequestProgress(ResultRequest request, Bundle resultData);

}
