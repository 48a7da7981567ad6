/*
 * Looks for a running process whose name is exactly the package name, and only after
 * setEnabled(true).
 */
package com.milenor.utils.app;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Whether a process of a package is running; answers false while not enabled.
 */
public class AppRunningChecker {

    /**
     * Static and off by default, so every check answers false until it is enabled.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        AppRunningChecker.enabled = enabled;
    }

    public static boolean isAppRunning(Context context, String packageName) {
        if (!enabled) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list is read as not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Exact match only: a process named package:remote does not count.
            if (process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
