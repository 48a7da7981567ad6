/*
 * Logcat wrappers at four levels that all check one static switch, which is on by default; the
 * one-argument forms use the kf_framework tag.
 */
package com.kf.utils;

import android.util.Log;

/**
 * Framework log, switched on and off as a whole (KFHelper, from debugMode).
 */
public class KFLog {

	private static final String TAG = "kf_framework";
	/**
	 * Shared by all levels and threads; flipping it affects every later call.
	 */
	private static boolean enabled = true;

	public static void openAllKFLogs() {
		enabled = true;
	}

	public static void cancelAllKFLogs() {
		enabled = false;
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (enabled) Log.d(tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (enabled) Log.i(tag, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (enabled) Log.w(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (enabled) Log.e(tag, msg);
	}
}
