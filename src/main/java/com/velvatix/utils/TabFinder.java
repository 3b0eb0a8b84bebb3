package com.velvatix.utils;

import android.content.res.Configuration;

import com.velvatix.app.AppLocalStorage;

/**
 * Tells a tablet (a large or extra large screen) from a phone.
 */
public class TabFinder {

	public static boolean isTablet() {
		int size = AppLocalStorage.getAppContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
