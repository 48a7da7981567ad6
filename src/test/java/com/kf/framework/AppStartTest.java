/*
 * Robolectric tests of application start. They check the values KFApplication stores, the
 * forced-update flag taken from the init-config answer, and SplashActivity's forced-update and
 * crash-log dialogs before it starts GameActivity. They also cover crash capture by the default
 * uncaught-exception handler and calls forwarded to a proxy application named in meta-data. The
 * init config arrives asynchronously and is seen as KEY_APP_FORCED_UPDATING appearing in the
 * preferences, so tests wait on that key. Splash tests advance the clock 1600 ms so the splash's
 * delayed step runs.
 */
package com.kf.framework;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;

import com.kf.example.GameActivity;
import com.kf.server.StubServer;
import com.kf.utils.LogText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** App start, SplashActivity's crash-log and forced-update dialogs, and crash capture. */
public class AppStartTest extends SdkTestBase {

	/** The proxy application a game names in the meta-data proxyApplication. */
	public static class Proxy implements IApplicationListener {
		/**
		 * Static, so the test can read the calls made on whichever instance is created from the
		 * class name; it is never cleared, so the exact order assertion holds only while one test
		 * drives a Proxy.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Override
		public void onCreate() {
			calls.add("onCreate");
		}

		@Override
		public void attachBaseContext(Context ctx) {
			calls.add("attachBaseContext");
		}

		@Override
		public void onConfigurationChanged(Configuration config) {
			calls.add("onConfigurationChanged");
		}
	}

	private static SharedPreferences preferences() {
		return KFApplication.getInstance().getPreferences();
	}

	/** Starts the application again as Android does, once the first one has its init config. */
	private static KFApplication restartApplication(JSONObject forcedUpdating) throws Exception {
		// Waits for the previous application's config answer first, so its late write cannot land
		// in the preferences after they are cleared.
		waitUntil(() -> preferences().contains(KFApplication.KEY_APP_FORCED_UPDATING));
		// Clearing removes KEY_APP_FORCED_UPDATING, so the wait below can only be satisfied by the
		// new application's answer.
		preferences().edit().clear().commit();
		StubServer.setting("forcedUpdating", forcedUpdating);
		KFApplication app = new KFApplication();
		// attachBaseContext comes before onCreate, the order Android uses, and the proxy test
		// expects that same order forwarded.
		app.attachBaseContext(RuntimeEnvironment.getApplication().getBaseContext());
		app.onCreate();
		waitUntil(() -> preferences().contains(KFApplication.KEY_APP_FORCED_UPDATING));
		return app;
	}

	@Test
	public void applicationStoresAppInfoAndStartsTheSdk() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof KFApplication);
		assertEquals(1, preferences().getInt(KFApplication.KEY_VERSION_CODE, 0));
		assertEquals("1.0", preferences().getString(KFApplication.KEY_VERSION_NAME, null));
		assertEquals("KF Framework", KFHelper.getAPPName());
		waitUntil(() -> preferences().contains(KFApplication.KEY_APP_FORCED_UPDATING));
		// The default is true, so a missing key would fail the check; with the stub's default
		// answer the stored flag is false.
		assertFalse(preferences().getBoolean(KFApplication.KEY_APP_FORCED_UPDATING, true));
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.kf.utils.uncexc.UnCExcHandler);
		Robolectric.buildActivity(SplashActivity.class).create();
		// The first log line under this tag must come from the activity callbacks hooked in at
		// start, so SplashActivity's creation is logged before anything else.
		assertTrue(ShadowLog.getLogsForTag("KF_LOG_HOST").get(0).msg.startsWith("onActivityCreated"));
	}

	@Test
	public void forcedUpdateIsSetOnlyForANewerVersion() throws Exception {
		// Trace: status 1 with version '2', newer than the installed version code 1, sets the flag
		// and the url. Version '1' is not newer, so the flag is false and the url is stored as "".
		// Status 0 leaves the url key absent. 'v2' is not a number and gives no forced update.
		restartApplication(new JSONObject("{status:1,version:'2',openUrl:'http://www.update.example/game'}"));
		assertTrue(preferences().getBoolean(KFApplication.KEY_APP_FORCED_UPDATING, false));
		assertEquals("http://www.update.example/game", preferences().getString(KFApplication.KEY_APP_FORCED_UPDATING_URL, null));
		restartApplication(new JSONObject("{status:1,version:'1',openUrl:'http://www.update.example/game'}"));
		assertFalse(preferences().getBoolean(KFApplication.KEY_APP_FORCED_UPDATING, true));
		assertEquals("", preferences().getString(KFApplication.KEY_APP_FORCED_UPDATING_URL, null));
		restartApplication(new JSONObject("{status:0,version:'9',openUrl:'u'}"));
		assertFalse(preferences().getBoolean(KFApplication.KEY_APP_FORCED_UPDATING, true));
		assertFalse(preferences().contains(KFApplication.KEY_APP_FORCED_UPDATING_URL));
		restartApplication(new JSONObject("{status:1,version:'v2',openUrl:'u'}"));
		assertFalse(preferences().getBoolean(KFApplication.KEY_APP_FORCED_UPDATING, true));
	}

	@Test
	public void forcedUpdateDialogOpensTheUrlInsteadOfTheGame() throws Exception {
		restartApplication(new JSONObject("{status:1,version:'2',openUrl:'http://www.update.example/game'}"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runFor(1600);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		// The dialog cannot be cancelled. Its positive button starts ACTION_VIEW on the update
		// url, and no second started activity follows, so the game never opens.
		assertFalse(shadowOf(dialog).isCancelable());
		click(dialog, BUTTON_POSITIVE);
		Intent open = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.update.example/game", open.getDataString());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void splashStartsTheGameWhenThereIsNothingToShow() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runFor(1600);
		assertEquals(GameActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void crashIsStoredAndShownOnTheNextStartWithACopyButton() throws Exception {
		// Invoking the installed handler directly behaves as an uncaught crash: the log is saved
		// and the process kill is only recorded by Robolectric.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runFor(1600);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("IllegalStateException: boom"));
		assertEquals("复制", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
		// The negative button copies the stored log to the clipboard. Then the game starts and the
		// log is cleared, so readLogClear returns "".
		click(dialog, BUTTON_NEGATIVE);
		ClipboardManager clipboard = (ClipboardManager) splash.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("boom"));
		assertEquals(GameActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
		assertEquals("", LogText.readLogClear(splash));
	}

	@Test
	public void logSwitchOffHidesTheCrashDialog() throws Exception {
		// With debugMode "1" in the developer info, the restart leaves isShowErrorDialog false, so
		// a saved crash log brings no dialog and the game starts at once.
		SDKPluginWrapper.getDeveloperInfo().put("debugMode", "1");
		restartApplication(new JSONObject("{status:0}"));
		assertFalse(KFHelper.isShowErrorDialog);
		LogText.saveLog(RuntimeEnvironment.getApplication(), "old crash");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runFor(1600);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(GameActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
	}

	@Test
	public void proxyApplicationGetsTheForwardedCalls() throws Exception {
		// The meta-data must be in place before the restart, because the proxy already receives
		// attachBaseContext.
		ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
		info.metaData = new Bundle();
		info.metaData.putString("proxyApplication", Proxy.class.getName());
		KFApplication app = restartApplication(new JSONObject("{status:0}"));
		// Calling onConfigurationChanged on KFApplication is forwarded as well, giving the third
		// entry.
		app.onConfigurationChanged(new Configuration());
		assertEquals("[attachBaseContext, onCreate, onConfigurationChanged]", Proxy.calls.toString());
	}
}
