/*
 * Checks how the SDK tracks play time. A start time is stored in the custom log under "time",
 * reported to /sys/gamedeactivate/ when the game leaves the foreground or at init, and then
 * cleared. The tests move the game activity through its lifecycle with ActivityController, and
 * they set foreground or background by replacing the process list that ActivityManager returns.
 * The init tests call UserWrapper.init directly on a plain Activity and collect each callback's
 * code and message in inits.
 */
package com.kf.framework;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.kf.example.GameActivity;
import com.kf.framework.callback.InitCallback;
import com.kf.framework.java.MILENORUser;
import com.kf.framework.volley.SDKRequest;
import com.kf.server.StubServer;
import com.kf.utils.LogText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Lifecycle forwarding with the play-time reports, and UserWrapper.init. */
public class PlayTimeTest extends SdkTestBase {

	/**
	 * Holds one "code message" string per init callback, in the order they arrived.
	 */
	private final List<String> inits = new ArrayList<String>();

	private final InitCallback initCallback = new InitCallback() {
		@Override
		public void onSuccess(int code, String msg) {
			inits.add(code + " " + msg);
		}

		@Override
		public void onFail(int code, String msg) {
			inits.add(code + " " + msg);
		}
	};

	/**
	 * Replaces the process list with a single entry for this package, marked foreground or cached,
	 * so the SDK sees the chosen state when it asks whether the app is in front.
	 */
	private static void setForeground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(manager).setProcesses(Collections.singletonList(process));
	}

	/**
	 * Empty once the time has been reported; not empty while a play session is being timed.
	 */
	private static String storedTime() {
		return LogText.readCustomLog(RuntimeEnvironment.getApplication(), "time");
	}

	@Test
	public void backgroundReportsThePlayTimeAndTheReturnStartsItAgain() throws Exception {
		ActivityController<GameActivity> game = loggedInGame(BUTTON_NEGATIVE);
		// The login stored a start time, which must exist before the game goes to the background.
		final String start = storedTime();
		assertFalse(start.isEmpty());

		// Marks the app as background before the stop, so the stop counts as leaving the game.
		setForeground(false);
		game.pause().stop();
		waitUntil(() -> storedTime().isEmpty());
		// The report sends the stored start and the stop time joined by a bar, so the timestamp
		// begins with the start value followed by a bar.
		assertTrue(StubServer.lastBody("/sys/gamedeactivate/").getString("timestamp").startsWith(start + "|"));
		assertFalse(MILENORUser.getInstance().isActive());

		// Back in front, the restart stores a new start time and marks the user active again.
		setForeground(true);
		game.restart().start().resume();
		assertFalse(storedTime().isEmpty());
		assertTrue(MILENORUser.getInstance().isActive());

		// Destroying the game stops KFFloatViewService.
		game.pause().stop().destroy();
		assertEquals(KFFloatViewService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void initAsksTheIpThenTheSessionAndTheGameStart() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A time left from before is stored first, and init sends it to /sys/gamedeactivate/
		// unchanged, with no bar and no end time.
		LogText.saveCustomLog(activity, "time", "1700000000");
		UserWrapper.init(activity, initCallback);
		// Init asks for the IP, then a session, and reports the game start; the test waits until
		// all three have happened.
		waitUntil(() -> !inits.isEmpty() && StubServer.lastBody("/sys/gamedeactivate/") != null
				&& StubServer.lastBody("/sys/gamestart/") != null);
		assertEquals("0 初始化成功", inits.get(0));
		assertEquals("127.0.0.1", LogText.readCustomLog(activity, "ip"));
		// The IP the server returned is stored under "ip" and sent as cood with the game start.
		assertEquals("127.0.0.1", StubServer.lastBody("/sys/gamestart/").getString("cood"));
		assertEquals("1700000000", StubServer.lastBody("/sys/gamedeactivate/").getString("timestamp"));
	}

	@Test
	public void initWithoutANetworkOnlyStartsTheGame() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no active network, init skips both the IP request and the session but still reports
		// the game start.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		UserWrapper.init(activity, initCallback);
		waitUntil(() -> StubServer.lastBody("/sys/gamestart/") != null);
		assertNull(StubServer.lastBody("/sys/net/"));
		assertNull(SDKRequest.SESSION);
	}

	@Test
	public void produceSessionAndSendTimeTo() throws Exception {
		// produceSession on its own sets SDKRequest.SESSION, 32 characters long, by the time its
		// callback has run.
		UserWrapper.produceSession(initCallback);
		waitUntil(() -> !inits.isEmpty());
		assertEquals(32, SDKRequest.SESSION.length());
		// With a stored time of 100, sendTimeTo reports "100|" followed by the current time, then
		// clears the stored value.
		LogText.saveCustomLog(RuntimeEnvironment.getApplication(), "time", "100");
		UserWrapper.sendTimeTo();
		waitUntil(() -> storedTime().isEmpty());
		assertTrue(StubServer.lastBody("/sys/gamedeactivate/").getString("timestamp").matches("100\\|\\d+"));
	}
}
