/*
 * Small device helpers: the time in seconds, network presence, the stored device id, dp-to-pixel
 * rounding and screen measurements.
 */
package com.kf.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kf.framework.KFHelper;
import com.kf.utils.DeviceIDFactory;

public class MiscUtil {

	/** 当前时间，单位秒 */
	public static long currentTime() {
		// Integer division truncates, so 1999 ms gives 1 s.
		return System.currentTimeMillis() / 1000;
	}

	/** 有网络连接时才需要请求IP */
	public static boolean needRequestIp(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network gives false.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getDeviceCode() {
		return DeviceIDFactory.getUUID(KFHelper.getAppContext());
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 is 5.0, so
		// 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// An id of 0 means the platform has no such dimen, so the height is 0.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int getScreenWidth() {
		// System resources give the whole display width, not the width from this app's
		// configuration.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
