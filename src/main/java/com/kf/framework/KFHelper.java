/*
 * Static helpers for the framework: device code lookup, Base64 encoding, switches for framework
 * logging, and the uncaught-exception settings kept in public static fields. It also gives access
 * to the KFApplication instance and ends the process.
 */
package com.kf.framework;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.android.volleyplus.VolleyLog;
import com.kf.framework.exception.KFRuntimeException;
import com.kf.framework.util.MiscUtil;
import com.kf.utils.KFLog;
import com.kf.utils.uncexc.UnCExcCustomJob;

/**
 * 框架辅助类
 */
public class KFHelper {


    public static boolean isSupportUnCatchExc = true;
    public static boolean isShowErrorDialog = false;

    public static UnCExcCustomJob unCExcCustomJob;

    //获取设备码
    public static String getDeviceCode() {
        // On any exception the result is a fixed error message rather than null, so callers get a
        // non-null string either way.
        String deviceCode = null;
        try {
            deviceCode = MiscUtil.getDeviceCode();
        } catch (Exception e) {
            deviceCode = "get DeviceCode error!, please check";
            e.printStackTrace();
        }
        return deviceCode;
    }

    //base64  编码
    public static String base64encode(String params) {
        // getBytes uses the platform default charset, and Base64.DEFAULT wraps long output and
        // ends it with a newline; a null argument throws.
        return new String(Base64.encode(params.getBytes(), Base64.DEFAULT));
    }

    public static void cancelAllFrameworkLog() {
        // Only this method touches VolleyLog.DEBUG; openAllFrameworkLog does not set it back to
        // true.
        VolleyLog.DEBUG = false;
        KFLog.cancelAllKFLogs();
        isShowErrorDialog = false;
    }

    public static void openAllFrameworkLog() {
        KFLog.openAllKFLogs();
        isShowErrorDialog = true;
    }

    public static void isSupportUnCatchExc(boolean isSupport) {
        isSupportUnCatchExc = isSupport;
    }

    public static void setUnCExcCustomJob(UnCExcCustomJob customJob) {
        unCExcCustomJob = customJob;
    }

    public static Context getAppContext() {
        KFApplication application = KFApplication.getInstance();
        // These accessors require KFApplication.getInstance() to be non-null and throw
        // KFRuntimeException otherwise.
        if (null == application) {
            throw new KFRuntimeException("can not get application context, you are not setting KFApplication");
        }
        return application.getApplicationContext();
    }

    public static String getAPPName() {
        KFApplication application = KFApplication.getInstance();
        if (null == application) {
            throw new KFRuntimeException("you are not setting KFApplication");
        }
        return application.getAppName();
    }

    public static String getPackageName() {
        KFApplication application = KFApplication.getInstance();
        if (null == application) {
            throw new KFRuntimeException("you are not setting KFApplication");
        }
        return KFApplication.TAG;
    }

    public static void killAppProcess() {
        // From API 18 up the process is killed by its own pid; older versions exit the VM with
        // status 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            System.exit(0);
        }
    }


    private KFHelper() {
    }

}
