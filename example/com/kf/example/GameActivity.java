/*
 * Hosts the example game. onCreate hands the activity to SDKPluginWrapper, sets the user and pay
 * listeners, then asks the engine to init the plug-ins. Every later lifecycle callback is
 * forwarded to SDKPluginWrapper after the platform's own handling. The user listener chains login
 * to init: only an init-success result triggers nativeLogin.
 */
package com.kf.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.kf.framework.MILENORListener;
import com.kf.framework.SDKNativeWrapper;
import com.kf.framework.SDKPluginWrapper;
import com.kf.framework.UserWrapper;
import com.kf.framework.java.MILENORPay;
import com.kf.framework.java.MILENORUser;

/**
 * The example game's activity (mainActivity in developer.properties): it does the host's part,
 * has the engine load the plug-ins, and logs in once the SDK init has succeeded.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKPluginWrapper.init(this);
		// The listeners are set before nativeInitPlugins so that a result reported during init
		// already finds them.
		MILENORUser.getInstance().setListener(new MILENORListener() {
			@Override
			public void onCallBack(int type, String msg) {
				System.out.println("[game] user result: " + type + " " + msg);
				// Other user results, login results included, are only printed, so login is
				// requested once per init success.
				if (type == UserWrapper.ACTION_RET_INIT_SUCCESS) {
					SDKNativeWrapper.nativeLogin();
				}
			}
		});
		MILENORPay.getInstance().setListener(new MILENORListener() {
			@Override
			public void onCallBack(int type, String msg) {
				System.out.println("[game] pay result: " + type + " " + msg);
			}
		});
		SDKNativeWrapper.nativeInitPlugins();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKPluginWrapper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKPluginWrapper.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKPluginWrapper.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKPluginWrapper.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKPluginWrapper.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKPluginWrapper.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKPluginWrapper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		SDKPluginWrapper.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SDKPluginWrapper.onConfigurationChanged(newConfig);
	}
}
