/*
 * Reads the app's own package info into a string map.
 */
package com.kf.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class AndroidMetaData {

	/** 应用信息：packageName、versionCode(字符串)、versionName、appName */
	public static Map<String, String> getAppInfo(Context context) {
		Map<String, String> info = new HashMap<String, String>();
		PackageManager pm = context.getPackageManager();
		try {
			// If this throws, nothing has been put yet, so an unknown package returns an empty
			// map.
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			info.put("packageName", packageInfo.packageName);
			// The version code is stored as its decimal string, e.g. 12 becomes "12".
			info.put("versionCode", String.valueOf(packageInfo.versionCode));
			info.put("versionName", packageInfo.versionName);
			info.put("appName", packageInfo.applicationInfo.loadLabel(pm).toString());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return info;
	}
}
