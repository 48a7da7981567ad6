/*
 * Static native entry points that hand user and payment results, tagged by channel type and action
 * code, to native code.
 */
package com.kf.framework;

public class InvokeNative {

	public native static void nativeUserCallBack(String channelType,
			int actionType, String message);

	public native static void nativePayCallBack(String channelType,
			int actionType, String message);
}
