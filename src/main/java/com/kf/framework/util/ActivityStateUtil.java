/*
 * Decides from the importance of the app's own process whether the app is in the foreground.
 */
package com.kf.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityStateUtil {

	/** 本应用进程是否在前台 */
	public static boolean isAppForeground(Activity activity) {
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		// A null process list is read as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// The first process whose name equals the package name decides, and only
			// IMPORTANCE_FOREGROUND counts, so a visible process that is not in the foreground
			// gives false.
			if (process.processName.equals(activity.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}
}
