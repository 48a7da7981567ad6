/*
 * Base class for the tests. It uses the Robolectric runner and one StubServer per class, and adds
 * helpers that let the main looper and the background threads run until a result, dialog or
 * request appears. The engine's results are read from ShadowInvokeNative.results in order, and
 * awaitResult keeps a cursor so each result is consumed only once. After each test, resetProgram
 * empties the server and the shadows and nulls the listed static fields, so one test's state does
 * not carry into the next.
 */
package com.kf.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.kf.example.GameActivity;
import com.kf.framework.ShadowInvokeNative.Result;
import com.kf.server.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the program as it joins itself: KFApplication from the manifest, activities through
 * Robolectric, the plug-ins through the engine stand-in and the servers through the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

	/**
	 * Index in ShadowInvokeNative.results just past the last result awaitResult returned; no
	 * result before it is matched again. It belongs to the instance, and JUnit creates one
	 * instance per test.
	 */
	private int seenResults;

	@BeforeClass
	public static void startServer() {
		// A single server serves every test of the class, and resetProgram clears its records
		// between tests.
		StubServer.start();
	}

	/** The singletons outlive a test in Robolectric's class loader: start the next one afresh. */
	@After
	public void resetProgram() throws Exception {
		StubServer.reset();
		ShadowInvokeNative.reset();
		ShadowSDKNativeWrapper.reset();
		SDKPluginWrapper.sContext = null;
		SDKPluginWrapper.sMainThreadHandler = null;
		com.kf.framework.volley.SDKRequest.SESSION = null;
		com.kf.framework.volley.SDKRequest.lat = 0;
		com.kf.framework.volley.SDKRequest.lng = 0;
		UserKF.ifLogin = false;
		// Private static instance fields are cleared by reflection, so the next access builds them
		// anew.
		clear(SDKPluginWrapper.class, "developerInfo");
		clear(SDKPluginWrapper.class, "activityCallback");
		clear(MatrixChannelAgent.class, "instance");
		clear(ApkDownloader.class, "instance");
		clear(com.kf.framework.java.MILENORUser.class, "instance");
		clear(com.kf.framework.java.MILENORPay.class, "instance");
		clear(com.milenor.loginfilter.LoginFilter.class, "instance");
		clear(com.milenor.wake.WakeLinkManager.class, "instance");
		clear(com.milenor.account.AccountTransferManager.class, "instance");
	}

	/**
	 * Sets a static field to null by name, private ones included; a wrong name fails the reset
	 * with NoSuchFieldException.
	 */
	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Lets the main looper and the network threads run until the condition holds; the clock stays. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Allows ten seconds of wall time. The Robolectric clock does not move, so delayed tasks
		// stay queued.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idle runs the main-looper tasks that are due now, and the sleep gives the network
			// threads time to answer.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Moves the clock on a frame at a time, so that animations and delayed tasks run. */
	protected static void runFor(long millis) {
		// Steps the clock 16 ms at a time. For example, 1000 ms runs 63 steps, for times 0 through
		// 992, so 1008 ms pass.
		for (long time = 0; time < millis; time += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** The next result the engine gets with this kind ("user" or "pay") and code. */
	protected Result awaitResult(final String kind, final int code) throws Exception {
		final Result[] found = new Result[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Scans from the cursor only. Results of other kinds or codes that come before the
				// match are skipped for good, because the cursor moves past them.
				for (int i = seenResults; i < ShadowInvokeNative.results.size(); i++) {
					Result result = ShadowInvokeNative.results.get(i);
					if (result.kind.equals(kind) && result.code == code) {
						found[0] = result;
						seenResults = i + 1;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The example game's activity: the engine loads the plug-ins and the SDK init succeeds. */
	protected ActivityController<GameActivity> startGame() throws Exception {
		// setup runs create, start and resume, which begins the SDK init; the method then awaits
		// the init success result.
		ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
		awaitResult("user", UserWrapper.ACTION_RET_INIT_SUCCESS);
		return game;
	}

	/** Waits for the dialog titled so, the newest one. */
	protected static AlertDialog awaitDialog(final String title) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// Only the newest dialog counts, so an older dialog with the same title is ignored
				// once another one shows.
				return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The next activity of this app that the activity started (a system one, such as a permission request, is passed over). */
	protected static Intent nextActivity(Activity activity) {
		// Skips intents without a component; returns null once the activity has started nothing
		// more.
		Intent next = shadowOf(activity).getNextStartedActivity();
		while (next != null && next.getComponent() == null) {
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idles the looper so that the click's handlers and any posted work run before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the game and signs in with simulated account one (BUTTON_NEGATIVE) or two (BUTTON_NEUTRAL). */
	protected ActivityController<GameActivity> loggedInGame(int account) throws Exception {
		ActivityController<GameActivity> game = startGame();
		click(awaitDialog("登录"), account);
		awaitResult("user", UserWrapper.ACTION_RET_LOGIN_SUCCESS);
		return game;
	}
}
