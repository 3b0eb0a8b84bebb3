package com.velvatix.app;

import android.app.Application;
import android.content.Context;

/**
 * The application class named in the manifest. It keeps the application context so that helpers
 * without a context of their own can reach it.
 */
public class AppLocalStorage extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
