/*
 * The loaded user, statistic and pay plug-ins are kept in static fields. nativeInitPlugins loads
 * each configured name under com/kf/framework/ and files it by plugin type: a later plug-in of the
 * same type replaces an earlier one, and plug-ins of other types are not kept. Every other call
 * dereferences its field, so it throws while that field is null, as before the load has run or
 * after reset.
 */
package com.kf.framework;

import android.app.Activity;

import java.util.HashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the game engine's native core, the side a game calls (SDKNativeWrapper's native
 * methods): it loads the plug-ins named by getPluginConfigure as the core does and hands each call
 * to the loaded plug-in's method of the same meaning.
 */
@Implements(SDKNativeWrapper.class)
public class ShadowSDKNativeWrapper {

	private static IUser user;
	private static IStatistic statistic;
	private static IPay pay;

	@Implementation
	protected static void nativeInitPlugins() {
		for (String name : SDKPluginWrapper.getPluginConfigure().values()) {
			Object plugin = SDKPluginWrapper.initPlugin("com/kf/framework/" + name);
			switch (SDKPluginWrapper.getPluginType(plugin)) {
			case IUser.PluginType:
				user = (IUser) plugin;
				break;
			case IStatistic.PluginType:
				statistic = (IStatistic) plugin;
				break;
			case IPay.PluginType:
				pay = (IPay) plugin;
				break;
			}
		}
	}

	@Implementation
	protected static void nativeLogin() {
		user.login();
	}

	@Implementation
	protected static void nativeLogout() {
		user.logout();
	}

	@Implementation
	protected static void nativeChangeAccount() {
		user.changeAccount();
	}

	@Implementation
	protected static void nativeExit() {
		user.exit();
	}

	@Implementation
	protected static void nativeUserCenter() {
		user.userCenter();
	}

	@Implementation
	protected static String nativeGetOpenId() {
		return user.getOpenId();
	}

	@Implementation
	protected static String nativeGetToken() {
		return user.getToken();
	}

	@Implementation
	protected static String nativeGetChannel() {
		return user.getChannel();
	}

	@Implementation
	protected static String nativeGetUserId() {
		return user.getUserId();
	}

	@Implementation
	protected static String nativeGetUserName() {
		return user.getUserName();
	}

	/** The status arrives through the user callback; the call itself returns nothing. */
	@Implementation
	protected static String nativeGetRealnameStatus() {
		user.getRealnameStatus();
		return null;
	}

	@Implementation
	protected static void nativeAuthRealname() {
		user.authRealname();
	}

	@Implementation
	protected static void nativeRecordLogin(HashMap<String, String> map) {
		statistic.recordLogin(new HashMap<String, Object>(map));
	}

	@Implementation
	protected static void nativeRecordRoleUp(HashMap<String, String> map) {
		statistic.recordRoleUp(new HashMap<String, Object>(map));
	}

	@Implementation
	protected static void nativeRecordRoleCreate(HashMap<String, String> map) {
		statistic.recordRoleCreate(new HashMap<String, Object>(map));
	}

	@Implementation
	protected static void nativeRecordBtnClicked(HashMap<String, String> map) {
		statistic.recordBtnClicked(new HashMap<String, Object>(map));
	}

	@Implementation
	protected static void nativeRecordPay(HashMap<String, String> map) {
		statistic.recordPay(new HashMap<String, Object>(map));
	}

	@Implementation
	protected static void nativeRecordServerRoleInfo(HashMap<String, String> map) {
		statistic.recordServerRoleInfo(new HashMap<String, Object>(map));
	}

	@Implementation
	protected static void nativePay(HashMap<String, Object> map) {
		pay.pay(map);
	}

	@Implementation
	protected static void nativeGetOrderInfo(HashMap<String, Object> map) {
		pay.getOrderInfo(map);
	}

	@Implementation
	protected static String nativeGetOrderNo() {
		return pay.getOrderNo();
	}

	@Implementation
	protected static int nativeGetOrderStatus() {
		return pay.getOrderStatus();
	}

	@Implementation
	protected static String nativeGetOrderStatusMessage() {
		return pay.getOrderStatusMessage();
	}

	@Implementation
	protected static void nativeChangeContext(Activity activity) {
		user.changeContext(activity);
	}

	@Resetter
	public static void reset() {
		user = null;
		statistic = null;
		pay = null;
	}
}
