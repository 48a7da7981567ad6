/*
 * Lazily created single instance whose getContext returns SDKPluginWrapper's context cast to
 * Activity.
 */
package com.kf.framework.java;

import android.app.Activity;

import com.kf.framework.SDKPluginWrapper;

/**
 * Java facade of the engine's core: the game's Activity that SDKPluginWrapper holds.
 */
public class MILENOR {

	private static MILENOR instance;

	public static MILENOR getInstance() {
		if (instance == null) {
			instance = new MILENOR();
		}
		return instance;
	}

	public Activity getContext() {
		// Throws ClassCastException if the held context is not an Activity.
		return (Activity) SDKPluginWrapper.getContext();
	}
}
