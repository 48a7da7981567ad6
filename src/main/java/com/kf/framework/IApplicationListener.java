/*
 * Application hooks that KFApplication forwards to the proxy class named in its manifest
 * meta-data.
 */
package com.kf.framework;

import android.content.Context;
import android.content.res.Configuration;

public interface IApplicationListener {

	public void onCreate();

	public void attachBaseContext(Context ctx);

	public void onConfigurationChanged(Configuration config);

}
