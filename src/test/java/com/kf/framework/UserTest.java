/*
 * Covers the user side end to end. The example GameActivity starts, the engine loads the plug-ins,
 * and the SDK init asks StubServer for the version and a temporary user. The login dialog then
 * lets a test choose account one, account two or a failure. Each flow is started through
 * SDKNativeWrapper and checked by the result the engine receives, by the getters, or by
 * StubServer's recorded bodies. The float-icon test drives KFFloatViewService by hand with the
 * intents the game started, and finds the icon through the shadow window manager.
 */
package com.kf.framework;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.kf.example.GameActivity;
import com.kf.framework.java.MILENORUser;
import com.kf.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** SDK init, login, change account, logout, exit, user centre and float menu through the engine. */
public class UserTest extends SdkTestBase {

	@Test
	public void initSucceedsAndTheGameLogsIn() throws Exception {
		startGame();
		// Init gets as far as the login dialog and has asked /sys/version/.
		AlertDialog login = awaitDialog("登录");
		assertEquals("账号一", login.getButton(BUTTON_NEGATIVE).getText().toString());
		assertTrue(StubServer.lastBody("/sys/version/") != null);
	}

	@Test
	public void newerSdkVersionStopsTheInitWithADialog() throws Exception {
		// A newer latest version makes init show the update dialog instead. Declining it finishes
		// the game, and no temporary user is requested.
		StubServer.setting("latestVersion", "4.1.0");
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		AlertDialog dialog = awaitDialog("SDK新版本提示");
		assertTrue(shadowOf(dialog).getMessage().toString().contains("4.1.0"));
		click(dialog, BUTTON_NEGATIVE);
		assertTrue(game.isFinishing());
		assertNull(StubServer.lastBody("/user/tmpuser/"));
	}

	/** Versions compare part by part, as numbers: "3.10.0" is older than "4.0.0". */
	@Test
	public void anOlderVersionWithATwoDigitPartLetsTheInitGoOn() throws Exception {
		StubServer.setting("latestVersion", "3.10.0");
		// Passes once init reaches ACTION_RET_INIT_SUCCESS, with no update dialog in the way.
		startGame();
	}

	@Test
	public void aFailedSessionRequestFailsTheInit() throws Exception {
		// Makes /user/tmpuser/ unavailable, so the session request fails and init reports
		// ACTION_RET_INIT_FAIL.
		StubServer.setting("unavailable", "/user/tmpuser/");
		Robolectric.buildActivity(GameActivity.class).setup();
		awaitResult("user", UserWrapper.ACTION_RET_INIT_FAIL);
	}

	@Test
	public void loginGivesTheAccountToTheGetters() throws Exception {
		// Account two, the neutral button, is user 100002. The open id is "openid" followed by the
		// id, the token is 32 characters, and the channel is matrix.
		loggedInGame(BUTTON_NEUTRAL);
		assertEquals("openid100002", SDKNativeWrapper.nativeGetOpenId());
		assertEquals("100002", SDKNativeWrapper.nativeGetUserId());
		assertEquals("100002", SDKNativeWrapper.nativeGetUserName());
		assertEquals("100002", MILENORUser.getInstance().getUserId());
		assertEquals(32, SDKNativeWrapper.nativeGetToken().length());
		assertEquals("matrix", SDKNativeWrapper.nativeGetChannel());
	}

	@Test
	public void loginFailsBeforeInitAndOnTheFailButton() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		// A nativeLogin made right after setup, before the init result, fails with the
		// not-initialised message.
		SDKNativeWrapper.nativeLogin();
		assertEquals("还未初始化", awaitResult("user", UserWrapper.ACTION_RET_LOGIN_FAIL).message);
		// The positive button on the login dialog is the fail choice, and the open id stays empty
		// afterwards.
		click(awaitDialog("登录"), BUTTON_POSITIVE);
		assertEquals("登录失败", awaitResult("user", UserWrapper.ACTION_RET_LOGIN_FAIL).message);
		assertEquals("", SDKNativeWrapper.nativeGetOpenId());
	}

	@Test
	public void loginShowsOnTheContextTheGameChangedTo() throws Exception {
		startGame();
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// After nativeChangeContext, the next login dialog is built on that activity, so its
		// context wraps the other activity.
		SDKNativeWrapper.nativeChangeContext(other);
		SDKNativeWrapper.nativeLogin();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertSame(other, ((ContextWrapper) awaitDialog("登录").getContext()).getBaseContext());
	}

	@Test
	public void changeAccountSwitchesOrFails() throws Exception {
		loggedInGame(BUTTON_NEGATIVE);
		SDKNativeWrapper.nativeChangeAccount();
		// The neutral button switches to account two; the positive button fails the switch.
		click(awaitDialog("切换账号"), BUTTON_NEUTRAL);
		awaitResult("user", UserWrapper.ACTION_RET_CHANGE_ACCOUNT_SUCCESS);
		assertEquals("openid100002", SDKNativeWrapper.nativeGetOpenId());
		SDKNativeWrapper.nativeChangeAccount();
		click(awaitDialog("切换账号"), BUTTON_POSITIVE);
		assertEquals("切换账号失败", awaitResult("user", UserWrapper.ACTION_RET_CHANGE_ACCOUNT_FAIL).message);
	}

	@Test
	public void logoutSignsOut() throws Exception {
		loggedInGame(BUTTON_NEGATIVE);
		SDKNativeWrapper.nativeLogout();
		assertEquals("注销成功!", awaitResult("user", UserWrapper.ACTION_RET_LOGOUT_SUCCESS).message);
		// Logout also clears the channel agent's login flag.
		assertFalse(MatrixChannelAgent.getInstance().ismLogined());
	}

	@Test
	public void exitDialogCancelsOrExitsAndReportsThePlayTime() throws Exception {
		loggedInGame(BUTTON_NEGATIVE);
		SDKNativeWrapper.nativeExit();
		// The negative button cancels the exit. The positive button exits and sends the play time
		// as start and end joined by a bar.
		click(awaitDialog("退出游戏"), BUTTON_NEGATIVE);
		awaitResult("user", UserWrapper.ACTION_RET_EXIT_CANCEL);
		SDKNativeWrapper.nativeExit();
		click(awaitDialog("退出游戏"), BUTTON_POSITIVE);
		awaitResult("user", UserWrapper.ACTION_RET_EXIT_SUCCESS);
		waitUntil(() -> StubServer.lastBody("/sys/gamedeactivate/") != null);
		assertTrue(StubServer.lastBody("/sys/gamedeactivate/").getString("timestamp").matches("\\d+\\|\\d+"));
	}

	@Test
	public void userCentrePanelsAndLogout() throws Exception {
		GameActivity game = loggedInGame(BUTTON_NEGATIVE).get();
		// nativeUserCenter starts KFFloatViewDetailActivity from the game, and that intent is used
		// to build the activity here.
		SDKNativeWrapper.nativeUserCenter();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		KFFloatViewDetailActivity centre = Robolectric.buildActivity(KFFloatViewDetailActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		View panel1 = centre.findViewById(R.id.panel1);
		View panel2 = centre.findViewById(R.id.panel2);
		// The user-centre button shows panel2 and hides panel1, back reverses this, and logout
		// finishes the activity.
		button(panel1, "用户中心").performClick();
		assertEquals(View.VISIBLE, panel2.getVisibility());
		assertEquals(View.INVISIBLE, panel1.getVisibility());
		button(panel2, "返回").performClick();
		assertEquals(View.VISIBLE, panel1.getVisibility());
		button(panel1, "注销").performClick();
		awaitResult("user", UserWrapper.ACTION_RET_LOGOUT_SUCCESS);
		assertTrue(centre.isFinishing());
	}

	@Test
	public void floatIconShowsHidesSnapsAndOpensTheUserCentre() throws Exception {
		ActivityController<GameActivity> game = loggedInGame(BUTTON_NEGATIVE);
		// The login started the service with float_view_visible set to true; the service is built
		// and given that same intent.
		Intent show = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(show.getBooleanExtra("float_view_visible", false));
		KFFloatViewService service = Robolectric.buildService(KFFloatViewService.class, show).create()
				.startCommand(0, 1).get();
		WindowManager windows = (WindowManager) service.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		View icon = null;
		// Keeps the last ImageView among the window manager's views, which is the float icon.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			icon = view instanceof ImageView ? view : icon;
		}
		assertEquals(View.VISIBLE, icon.getVisibility());

		// Pausing the game sends the service an intent that hides the icon; show is sent again
		// before the drag.
		game.pause();
		Intent hide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		service.onStartCommand(hide, 0, 2);
		assertEquals(View.INVISIBLE, icon.getVisibility());
		service.onStartCommand(show, 0, 3);

		// Dragging to halfWidth + 40 and releasing snaps the icon to the right half, leaving its x
		// at least halfWidth - 5.
		int halfWidth = service.getResources().getDisplayMetrics().widthPixels / 2;
		touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		touch(icon, MotionEvent.ACTION_MOVE, halfWidth + 40, 300);
		touch(icon, MotionEvent.ACTION_UP, halfWidth + 40, 300);
		assertTrue(((WindowManager.LayoutParams) icon.getLayoutParams()).x >= halfWidth - 5);

		// A tap without movement, followed by 500 ms of clock, opens the user centre.
		touch(icon, MotionEvent.ACTION_DOWN, 5, 5);
		touch(icon, MotionEvent.ACTION_UP, 5, 5);
		runFor(500);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KFFloatViewDetailActivity.class.getName(), opened.getComponent().getClassName());
	}

	private static void touch(View view, int action, float x, float y) {
		// Uses the current uptime for both the down time and the event time, with meta state 0.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static Button button(View root, String text) {
		// Looks only at the direct children of root; a missing button fails the test.
		ViewGroup group = (ViewGroup) root;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && text.equals(((Button) child).getText().toString())) {
				return (Button) child;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
