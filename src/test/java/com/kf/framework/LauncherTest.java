/*
 * Robolectric tests of the launcher SplashKFActivity. On start it asks the stub servers for the
 * package sign, account-transfer and wake-link settings, then opens SplashActivity once its splash
 * is over. Other tests cover the three-tap transfer check that holds that start back, and the
 * login filter that blocks it when a listed app is installed. They also cover the wake-link
 * notifications built from the settings, the links they open, IconCache's icon downloads, and the
 * location fix that requests carry after permission is granted. launch(Predicate) pauses the
 * choreographer so the splash animation cannot end before the awaited answers arrive.
 */
package com.kf.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import com.kf.framework.volley.SDKRequest;
import com.kf.server.StubServer;
import com.milenor.loginfilter.LoginFilter;
import com.milenor.model.IconCache;
import com.milenor.wake.NameEncoder;
import com.milenor.wake.SplashKFActivity;
import com.milenor.wake.WakeLinkActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

/** The launcher SplashKFActivity: its requests, transfer check, login filter, wake links and location. */
public class LauncherTest extends SdkTestBase {

	/**
	 * One day in milliseconds, used to place usage timestamps relative to now.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static SplashKFActivity launch() {
		return Robolectric.buildActivity(SplashKFActivity.class).setup().get();
	}

	/**
	 * The splash once the answers that it waits on are in, as on a device that gets them within its animation:
	 * Robolectric would otherwise run the whole animation at the first idle, before any answer.
	 */
	private static SplashKFActivity launch(Predicate<SplashKFActivity> answered) throws Exception {
		ShadowChoreographer.setPaused(true);
		ActivityController<SplashKFActivity> splash = Robolectric.buildActivity(SplashKFActivity.class).create();
		waitUntil(() -> answered.test(splash.get()));
		ShadowChoreographer.setPaused(false);
		// Only create ran while the animation was held; the remaining lifecycle steps run now,
		// after the predicate holds.
		return splash.start().postCreate(null).resume().visible().get();
	}

	@Test
	public void splashAsksTheServersThenOpensSplashActivity() throws Exception {
		SplashKFActivity splash = launch();
		waitUntil(() -> StubServer.lastBody("/game/getpackagesignsetting") != null
				&& StubServer.lastBody("/game/getaccounttransfersetting") != null
				&& StubServer.lastBody("/awaken/getawakenarticle") != null);
		assertTrue(StubServer.lastSecure("/awaken/getawakenarticle"));
		// 1600 ms lets the splash run to its end.
		runFor(1600);
		assertEquals(SplashActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void threeTapsOpenTheTransferCheckWhichHoldsTheGameBack() throws Exception {
		// Pausing keeps the splash from ending before the taps land. Once the check dialog is up,
		// 2000 ms pass with no activity started, and only submitting the check starts
		// SplashActivity.
		ShadowChoreographer.setPaused(true);
		SplashKFActivity splash = launch();
		for (int tap = 0; tap < 3; tap++) {
			splash.findViewById(R.id.plugin_splash_kf_img).performClick();
		}
		Dialog check = ShadowDialog.getLatestDialog();
		assertTrue(check.isShowing());
		runFor(2000);
		assertNull(nextActivity(splash));
		check.findViewById(R.id.kf_bind_transfer_code).performClick();
		assertEquals("提交成功，请登录游戏后继续操作", ShadowToast.getTextOfLatestToast());
		assertEquals(SplashActivity.class.getName(), nextActivity(splash).getComponent().getClassName());
	}

	/** A rule for an app that is not installed is passed over; the signer is read as a device reports it. */
	@Test
	public void aBlacklistedAppBlocksTheLogin() throws Exception {
		// One installed package with a single signer. The first rule names a package that is
		// absent and is skipped, while the second matches both package and sign. isLoginAllowed is
		// therefore false, the filter's message shows with a close button, and SplashActivity
		// never starts.
		PackageInfo cheat = new PackageInfo();
		cheat.packageName = "com.cheat.tool";
		cheat.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
		shadowOf(cheat.signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {1, 2, 3})});
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cheat);
		StubServer.setting("filterRules", new JSONObject("{msg:'请卸载作弊工具',list:[{id:'2',game_id:'1',package_name:'com.not.installed',"
				+ "sign:'00',create_time:'0',update_time:'0'},{id:'1',game_id:'1',package_name:'com.cheat.tool',"
				+ "sign:'70:37:80:71:98:C2:2A:7D:2B:08:07:37:1D:76:37:79:A8:4F:DF:CF',create_time:'0',update_time:'0'}]}"));
		SplashKFActivity splash = launch(created -> !LoginFilter.getInstance().isLoginAllowed(created));
		runFor(1600);
		AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请卸载作弊工具", shadowOf(blocked).getMessage().toString());
		assertEquals("关闭", blocked.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertNull(nextActivity(splash));
	}

	@Test
	public void aWebWakeLinkIsNotifiedOpenedAndReported() throws Exception {
		// A type 3 link is a web link. Tapping the notification's content intent opens
		// WakeLinkActivity, which views the uri and reports the link id to addawakendetail.
		StubServer.setting("wakeLinks", new JSONArray("[{id:'7',type:'3',package_name:'com.other.game',app_name:'Other',"
				+ "title:'回来玩',content:'新活动',uri:'http://www.example.com/event',days:'1'}]"));
		Notification notification = wakeNotification();
		Intent clicked = shadowOf(notification.contentIntent).getSavedIntent();
		WakeLinkActivity wake = Robolectric.buildActivity(WakeLinkActivity.class, clicked).setup().get();
		Intent web = shadowOf(wake).getNextStartedActivity();
		assertEquals("http://www.example.com/event", web.getDataString());
		waitUntil(() -> StubServer.lastBody("/awaken/addawakendetail") != null);
		assertEquals("7", StubServer.lastBody("/awaken/addawakendetail").getString("id"));
		assertTrue(StubServer.lastSecure("/awaken/addawakendetail"));
	}

	/** An app link (type 1) or a deep link (type 2) into an app that is gone. */
	@Test
	public void aLinkToAnUninstalledAppOpensNothing() {
		// checkActivities(true) makes starting an intent that resolves to no activity fail as on a
		// device. The wake activity must then start nothing and still finish.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (String type : new String[] {"1", "2"}) {
			Intent clicked = new Intent(RuntimeEnvironment.getApplication(), WakeLinkActivity.class)
					.setAction("com.kf.framework.wake.link.clicked").putExtra("KEY_WAKE_LINK_TYPE", type)
					.putExtra("KEY_WAKE_LINK_PACKAGE", "com.gone.game").putExtra("KEY_WAKE_LINK_URI", "gonegame://event")
					.putExtra("KEY_WAKE_LINK_ID", "9");
			WakeLinkActivity wake = Robolectric.buildActivity(WakeLinkActivity.class, clicked).setup().get();
			assertNull(shadowOf(wake).getNextStartedActivity());
			assertTrue(wake.isFinishing());
		}
	}

	/** The connection drops after 10 of 1000 bytes: the partial icon goes, so that the next cacheIcon fetches it again. */
	@Test
	public void anIconCutOffMidwayIsNotKept() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final File icon = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"wake-icons/" + NameEncoder.encode("com.cut.game") + ".jpg");
		// A local server with a backlog of one lets the test send headers that promise 1000 bytes
		// and then deliver only 10.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			IconCache.cacheIcon(app, "com.cut.game", "http://localhost:" + server.getLocalPort() + "/icon.png");
			Socket connection = server.accept();
			connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789"
					.getBytes(StandardCharsets.US_ASCII));
			// Waiting until the 10 bytes are on disk makes sure the cut happens mid-download.
			waitUntil(() -> icon.length() == 10);
			// A linger of 0 makes close send a reset instead of an orderly end, so the reader sees
			// an error rather than a clean end of stream.
			connection.setSoLinger(true, 0);
			connection.close();
		}
		waitUntil(() -> !icon.exists());
	}

	/** The launcher's notification for the chosen link, once its icon is cached and the splash is over. */
	private static Notification wakeNotification() throws Exception {
		// The notification is only posted once the target app's icon is cached under its
		// NameEncoder name, so launch waits for a non-empty icon file.
		SplashKFActivity splash = launch(created -> new File(created.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"wake-icons/" + NameEncoder.encode("com.other.game") + ".jpg").length() > 0);
		runFor(1600);
		NotificationManager notifications = (NotificationManager) splash.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(notifications).getAllNotifications().get(0);
	}

	@Test
	public void aRunningAppLastUsedBeforeTheRuleDaysIsNotified() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The other game is running and was last used 10 days ago, longer than the rule's 5 days,
		// so link 8 is chosen and its id travels in the content intent.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(new ActivityManager.RunningAppProcessInfo("com.other.game", 2, null)));
		long now = System.currentTimeMillis();
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_YEARLY,
				UsageStatsBuilder.newBuilder().setPackageName("com.other.game").setFirstTimeStamp(now - 30 * DAY)
						.setLastTimeStamp(now).setLastTimeUsed(now - 10 * DAY).build());
		StubServer.setting("wakeLinks", new JSONArray("[{id:'8',type:'1',package_name:'com.other.game',app_name:'Other',"
				+ "title:'回来玩',content:'好久不见',uri:'',days:'5'}]"));
		assertEquals("8", shadowOf(wakeNotification().contentIntent).getSavedIntent().getStringExtra("KEY_WAKE_LINK_ID"));
	}

	@Test
	public void aNetworkFixGoesIntoTheRequestsOnceThePermissionIsGranted() throws Exception {
		SplashKFActivity splash = launch();
		// The splash asks for location under request code 888. Granting and replaying the result
		// makes it listen for fixes.
		assertEquals(888, shadowOf(splash).getLastRequestedPermission().requestCode);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		splash.onRequestPermissionsResult(888, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling runs the location callback posted on the main looper, which stores the fix in
		// SDKRequest. A later request body then carries the longitude.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(31.25, SDKRequest.lat, 0);
		UserWrapper.sendTimeToServer("1|2");
		waitUntil(() -> StubServer.lastBody("/sys/gamedeactivate/") != null);
		assertEquals(121.5, StubServer.lastBody("/sys/gamedeactivate/").getDouble("lng"), 0);
	}
}
