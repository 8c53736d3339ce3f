package com.draritia.bildwoerterbuch.async;

import android.util.Log;

/**
 * Debug log of the async library, silent unless enabled.
 */
public class AsyncLog {

	private static boolean enableLog = false;

	public static void setEnableLog(boolean enable) {
		enableLog = enable;
	}

	public static void d(String tag, String message) {
		if (enableLog) {
			Log.d(tag, message);
		}
	}

}
