/*
 * Declares the JNI entry points into native code for plugin start-up, login, account, record, pay
 * and context operations. Each method is bound at run time to a loaded native library, so calling
 * one before that library is loaded throws UnsatisfiedLinkError. The methods that return String
 * hand back values that native code holds.
 */
package com.kf.framework;

import android.app.Activity;

import java.util.HashMap;

public class SDKNativeWrapper {
    public static native void nativeInitPlugins();
    public static native void nativeLogin();
    public static native void nativeLogout();
    public static native void nativeChangeAccount();
    public static native void nativeExit();
    public static native void nativeUserCenter();
    
    public static native String nativeGetOpenId();
    public static native String nativeGetToken();
    public static native String nativeGetChannel();
    public static native String nativeGetUserId();
    public static native String nativeGetUserName();
    public static native String nativeGetCid();
    public static native String nativeEnterGame(HashMap<String, String> map);
    
    public static native String nativeGetRealnameStatus();
    public static native void nativeAuthRealname();
    
    public static native void nativeRecordLogin(HashMap<String, String> map);
    public static native void nativeRecordRoleUp(HashMap<String, String> map);
    public static native void nativeRecordRoleCreate(HashMap<String, String> map);
    public static native void nativeRecordBtnClicked(HashMap<String, String> map);
    public static native void nativeRecordPay(HashMap<String, String> map);
    public static native void nativeRecordServerRoleInfo(HashMap<String, String> map);
    
    /**
     * These take Object-valued maps, unlike the String-valued maps of the record calls above.
     */
    public static native void nativePay(HashMap<String, Object> map);
    public static native void nativeGetOrderInfo(HashMap<String, Object> map);
    public static native String nativeGetOrderNo();
    public static native int nativeGetOrderStatus();
    public static native String nativeGetOrderStatusMessage();
    
    /**
     * Hands a new Activity to native code; SDKPluginWrapper.changeContext updates the Java side
     * separately.
     */
    public static native void nativeChangeContext(Activity activity);
    public static native String getKey();
}
