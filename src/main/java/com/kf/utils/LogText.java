/*
 * Stores strings under keys in one private preferences file. The crash log is one fixed key in
 * that file: saveLog writes it and readLogClear reads it once.
 */
package com.kf.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value logs in the app's private storage, and the crash log shown on the next start.
 */
public class LogText {

	private static final String FILE = "kf_log_text";
	private static final String KEY_CRASH_LOG = "kf_crash_log";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static void saveCustomLog(Context context, String key, String value) {
		// commit writes synchronously, so the value is on disk when this returns.
		preferences(context).edit().putString(key, value).commit();
	}

	public static String readCustomLog(Context context, String key) {
		// An absent key reads as the empty string, so an empty value and a missing one look alike.
		return preferences(context).getString(key, "");
	}

	/** 保存崩溃日志 */
	public static void saveLog(Context context, String log) {
		saveCustomLog(context, KEY_CRASH_LOG, log);
	}

	/** 读取并清除崩溃日志，没有时返回"" */
	public static String readLogClear(Context context) {
		String log = readCustomLog(context, KEY_CRASH_LOG);
		// The key is removed after reading, so a second call returns the empty string.
		preferences(context).edit().remove(KEY_CRASH_LOG).commit();
		return log;
	}
}
