/*
 * Reports whether the device has an active, connected network, asking ConnectivityManager through
 * the context AppLocalStorage keeps, so that application must be created first.
 */
package com.velvatix.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class Network {

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) AppLocalStorage.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
