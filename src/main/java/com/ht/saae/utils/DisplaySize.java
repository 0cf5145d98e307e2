/*
 * Eager singleton holding the screen size in pixels; init must run before the getters, which
 * return 0 until then.
 */
package com.ht.saae.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class DisplaySize {

	private static final DisplaySize instance = new DisplaySize();
	private int screenWidth;
	private int screenHeight;

	public static DisplaySize getInstance() {
		return instance;
	}

	public void init(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
