/*
 * Hooks matching an Activity's lifecycle, back-press, new-intent, result and configuration
 * callbacks, for an implementer driven by a host activity.
 */
package com.kf.framework;

import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCallback {

	public void onPause();
	public void onResume();
	public void onRestart();
	public void onBackPressed();
	public void onNewIntent(Intent intent);
	public void onStop();
	public void onDestroy();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
	public void onConfigurationChanged(Configuration config);
}
