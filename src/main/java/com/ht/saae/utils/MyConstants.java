/*
 * Holds the Android release string, read once when the class loads.
 */
package com.ht.saae.utils;

import android.os.Build;

public class MyConstants {
	/** 系统版本 */
	public static String osversion = Build.VERSION.RELEASE;
}
