/*
 * Returns a random UUID made on the first call and kept in private preferences, so later calls
 * return the same id until the app's data is cleared.
 */
package com.kf.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIDFactory {

	private static final String FILE = "kf_device_id";
	private static final String KEY_UUID = "uuid";

	/** 设备id，第一次生成后保存 */
	public static synchronized String getUUID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		String uuid = preferences.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously and the method is synchronized, so two first calls
			// cannot store different ids.
			preferences.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
