package com.velvatix.app;

import android.widget.Toast;

/**
 * Shows a short message on screen through the application context.
 */
public class Tost {

	public static void tost(String message) {
		Toast.makeText(AppLocalStorage.getAppContext(), message, Toast.LENGTH_SHORT).show();
	}
}
