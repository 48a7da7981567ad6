/*
 * Single lazily made instance that holds the user listener, the public userId and an active flag,
 * and forwards the account calls to SDKNativeWrapper. The open id and the channel are fetched from
 * the native side on every call and are not cached here.
 */
package com.kf.framework.java;

import com.kf.framework.MILENORListener;
import com.kf.framework.SDKNativeWrapper;

/**
 * Java facade of the user plug-in: the calls go through the engine's core.
 */
public class MILENORUser {

	private static MILENORUser instance;

	/** 服务器返回的用户guid */
	public String userId;
	private MILENORListener listener;
	/**
	 * False until setIsActive is called; nothing in this class sets it.
	 */
	private boolean isActive = false;

	public static MILENORUser getInstance() {
		if (instance == null) {
			instance = new MILENORUser();
		}
		return instance;
	}

	public MILENORListener getListener() {
		return listener;
	}

	public void setListener(MILENORListener listener) {
		this.listener = listener;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setIsActive(boolean isActive) {
		this.isActive = isActive;
	}

	public String getUserId() {
		return userId;
	}

	public String getOpenId() {
		return SDKNativeWrapper.nativeGetOpenId();
	}

	public String getChannel() {
		return SDKNativeWrapper.nativeGetChannel();
	}

	public void logout() {
		SDKNativeWrapper.nativeLogout();
	}

	public void changeAccout() {
		SDKNativeWrapper.nativeChangeAccount();
	}
}
