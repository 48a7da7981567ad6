/*
 * Single lazily made instance that keeps the pay listener and forwards order calls to
 * SDKNativeWrapper; getOrderStatus returns the native status unchanged.
 */
package com.kf.framework.java;

import com.kf.framework.MILENORListener;
import com.kf.framework.SDKNativeWrapper;

import java.util.HashMap;

/**
 * Java facade of the pay plug-in: the calls go through the engine's core.
 */
public class MILENORPay {

	private static MILENORPay instance;

	/**
	 * Null until setListener is called; GameActivity sets it in onCreate.
	 */
	private MILENORListener listener;

	public static MILENORPay getInstance() {
		if (instance == null) {
			instance = new MILENORPay();
		}
		return instance;
	}

	public MILENORListener getListener() {
		return listener;
	}

	public void setListener(MILENORListener listener) {
		this.listener = listener;
	}

	public void getOrderInfo(HashMap<String, Object> params) {
		SDKNativeWrapper.nativeGetOrderInfo(params);
	}

	public int getOrderStatus() {
		return SDKNativeWrapper.nativeGetOrderStatus();
	}
}
