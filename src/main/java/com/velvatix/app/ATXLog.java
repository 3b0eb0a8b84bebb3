package com.velvatix.app;

import android.util.Log;

/**
 * Collects the errors the app catches in the log under the tag "ATX".
 */
public class ATXLog {

	private static final String TAG = "ATX";

	public static void addError(String error) {
		Log.e(TAG, String.valueOf(error));
	}
}
