/*
 * Robolectric tests of channel login against StubServer. A channel uid is verified, the guid from
 * that answer is exchanged for an access token, and the outcome reaches the logins list through
 * loginCallback. Stub settings then shape the answers to drive three features: the login filter's
 * unban notice, ApkDownloader's update notice with its DownloadManager handoff, and the
 * account-transfer pages that fetch and bind a transfer code. Most tests start the game first so
 * the dialogs have an activity to open on, and they poll background answers with waitUntil.
 */
package com.kf.framework;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;

import com.kf.example.GameActivity;
import com.kf.framework.callback.UserCallback;
import com.kf.framework.callback.VerifyUserCallback;
import com.kf.framework.java.MILENORUser;
import com.kf.server.StubServer;
import com.milenor.account.AccountTransferActivity;
import com.milenor.account.AccountTransferManager;
import com.milenor.loginfilter.LoginFilter;
import com.milenor.wake.SplashKFActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Channel login verification and its token: unban notice, update package download, account transfer. */
public class ChannelLoginTest extends SdkTestBase {

	/**
	 * Each entry is "code msg". Success and failure share this format, so a test compares a single
	 * string whatever the outcome.
	 */
	private final List<String> logins = new ArrayList<String>();

	private final UserCallback loginCallback = new UserCallback() {
		@Override
		public void onSuccess(int code, String msg, JSONObject response) {
			logins.add(code + " " + msg);
		}

		@Override
		public void onFail(int code, String msg) {
			logins.add(code + " " + msg);
		}
	};

	/** A channel's login answer verified, then the access token asked for, as a channel adapter does. */
	private void channelLogin(String channelUser) throws Exception {
		// verifyUser only checks the channel answer. The token request has to be made from its
		// onResponse, with the guid found at data.guid and the same request params.
		UserWrapper.verifyUser(new JSONObject().put("uid", channelUser), loginCallback, new VerifyUserCallback() {
			@Override
			public void onResponse(JSONObject guid, JSONObject requestParams) {
				try {
					UserWrapper.getAccessToken(guid.getJSONObject("data").getString("guid"), requestParams, loginCallback);
				} catch (JSONException e) {
					// Rethrown unchecked because onResponse cannot declare JSONException.
					throw new AssertionError(e);
				}
			}
		});
		// Blocks until either callback reports, so logins.get(0) is the outcome of this login.
		waitUntil(() -> !logins.isEmpty());
	}

	@Test
	public void channelLoginIsVerifiedAndGetsItsToken() throws Exception {
		startGame();
		channelLogin("c1");
		assertEquals("2 登陆成功!", logins.get(0));
		assertEquals("200001", MILENORUser.getInstance().getUserId());
		assertTrue(StubServer.lastSecure("/user/verify") && StubServer.lastSecure("/oauth/request"));
	}

	@Test
	public void bannedAccountGetsTheUnbanNoticeWithACopyButton() throws Exception {
		// The banned setting maps a user id to "title|message|code". The notice shows the title,
		// then the message and the code on two lines. Its copy button puts the trimmed code on the
		// clipboard: "CODE1 " becomes "CODE1".
		StubServer.setting("banned", new JSONObject("{'200001':'账号封禁|您的账号已被封禁|CODE1 '}"));
		GameActivity game = startGame().get();
		channelLogin("c1");
		assertTrue(logins.get(0).startsWith("3 服务器返回错误"));
		AlertDialog notice = awaitDialog("账号封禁");
		assertEquals("您的账号已被封禁\nCODE1 ", shadowOf(notice).getMessage().toString());
		click(notice, BUTTON_POSITIVE);
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("CODE1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("解封码已成功复制到剪切板", ShadowToast.getTextOfLatestToast());

		// A notice with only two parts opens no dialog, so the latest dialog is still the ban
		// notice.
		LoginFilter.getInstance().showNotice(game, "标题|只有两段");
		assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateNoticeDownloadsThePackageAndShowsTheCopy() throws Exception {
		StubServer.setting("notice", new JSONObject("{account:'a',password:'p',title:'game-v2',content:'新版本',"
				+ "download_url:'http://www.update.example/game-v2.apk'}"));
		GameActivity game = startGame().get();
		channelLogin("c1");
		// The negative button queues a DownloadManager request for the notice's download_url and
		// toasts that the download runs in the background.
		click(awaitDialog("game-v2"), BUTTON_NEGATIVE);
		assertEquals("正在后台下载，请稍后！", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = shadowOf(downloads).getRequest(0);
		assertEquals("http://www.update.example/game-v2.apk", shadowOf(request).getUri().toString());

		// The device's part: the package lands in the downloads folder and the download completes.
		File done = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "game-v2.apk");
		done.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(done);
		out.write(new byte[] {1, 2, 3});
		out.close();
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast makes the downloader copy the finished file, named title +
		// ".apk", from Downloads into downloadFile and report the new path. The length of 3 shows
		// the written bytes arrived in the copy.
		game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		AlertDialog complete = awaitDialog("下载完成");
		File copy = new File(Environment.getExternalStoragePublicDirectory("/downloadFile/"), "game-v2.apk");
		assertEquals("新版本\n新包路径：" + copy.getAbsolutePath(), shadowOf(complete).getMessage().toString());
		assertEquals(3, copy.length());
	}

	@Test
	public void aPackageNameOutsideTheDownloadFoldersIsRefused() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A title containing "../" would name a file outside the download folders. The download is
		// refused with a failure toast, and no request is queued.
		ApkDownloader.getInstance(activity).handleUpdateInfo(new JSONObject("{account:'a',password:'p',title:'../evil',"
				+ "content:'c',download_url:'http://www.update.example/evil.apk'}"));
		click(awaitDialog("../evil"), BUTTON_NEGATIVE);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
	}

	/** The notice's dialog opens on the activity that handed it on, not a finished earlier one; a notice lacking a key opens none. */
	@Test
	public void anUpdateNoticeOpensOnTheCurrentActivityOnlyWhenComplete() throws Exception {
		String notice = "{account:'a',password:'p',title:'game-v2',content:'新版本',download_url:'http://www.update.example/game-v2.apk'}";
		// An instance is first built on an activity that is already destroyed and then asked for
		// again with current. This checks that getInstance moves to the newest activity instead of
		// keeping the first.
		ApkDownloader.getInstance(Robolectric.buildActivity(Activity.class).setup().destroy().get());
		Activity current = Robolectric.buildActivity(Activity.class).setup().get();
		ApkDownloader.getInstance(current).handleUpdateInfo(new JSONObject(notice));
		AlertDialog dialog = awaitDialog("game-v2");
		// The dialog's context wraps current, so the base context is compared.
		assertSame(current, ((ContextWrapper) dialog.getContext()).getBaseContext());
		dialog.dismiss();
		// Without the title key, handleUpdateInfo opens nothing, so the latest dialog is still the
		// dismissed one.
		ApkDownloader.getInstance(current).handleUpdateInfo(new JSONObject(notice.replace("title:'game-v2',", "")));
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The account-transfer page: its web view loads the html, gets the code, and the page's script can close it. */
	private String transferCodePage(Intent intent, String html) throws Exception {
		// The intent's operation type chooses the html the page loads. After onPageFinished, the
		// activity hands the info to the page by loading a javascript:setInfo('…') url.
		AccountTransferActivity page = Robolectric.buildActivity(AccountTransferActivity.class, intent).setup().get();
		final WebView view = findWebView(page);
		assertEquals("https://h5.example/sdk-transfer/" + html, shadowOf(view).getLastLoadedUrl());
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		waitUntil(() -> shadowOf(view).getLastLoadedUrl().startsWith("javascript:setInfo("));
		String script = shadowOf(view).getLastLoadedUrl();
		// close is found by reflection on the object registered under "transfer"; setAccessible
		// lets the call through whatever the bridge class's access is.
		Object bridge = shadowOf(view).getJavascriptInterface("transfer");
		Method close = bridge.getClass().getMethod("close");
		close.setAccessible(true);
		close.invoke(bridge);
		assertTrue(page.isFinishing());
		// Stripping the "javascript:setInfo('" prefix and the closing "')" leaves the JSON. For
		// example, javascript:setInfo('{"code":"A1B2C3"}') yields the code A1B2C3.
		return new JSONObject(script.substring("javascript:setInfo('".length(), script.length() - 2)).getString("code");
	}

	private static WebView findWebView(Activity page) {
		// The web view is the only child of the page's content view.
		return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void transferSettingThreeOpensTheCodePageAfterTheLogin() throws Exception {
		// The launcher has to fetch this setting before the login can act on it, so the test waits
		// until the manager holds display "3" before starting the game.
		StubServer.setting("transferSetting", new JSONObject("{display:'3',notify:{icon:'i',title:'t',content:'c'}}"));
		Robolectric.buildActivity(SplashKFActivity.class).setup();
		waitUntil(() -> "3".equals(AccountTransferManager.getInstance().getDisplay()));
		GameActivity game = startGame().get();
		channelLogin("c1");
		Intent page = nextActivity(game);
		// After the login, the game finishes and opens the transfer page in GET mode. That page
		// loads download.html and yields a 6-character code.
		assertEquals("GET_TRANSFER_CODE", page.getStringExtra("KEY_TRANSFER_OPERATION_TYPE"));
		assertTrue(game.isFinishing());
		assertEquals(6, transferCodePage(page, "download.html").length());
	}

	@Test
	public void anotherAccountBindsTheCodeAndTheGameRestarts() throws Exception {
		GameActivity game = loggedInGame(BUTTON_NEGATIVE).get();
		Intent getCode = new Intent(game, AccountTransferActivity.class).putExtra("KEY_TRANSFER_OPERATION_TYPE", "GET_TRANSFER_CODE");
		String code = transferCodePage(getCode, "index.html");
		// The native change-account call opens the switch dialog, and its neutral button confirms.
		// The binding below is therefore made by another account than the one that got the code.
		SDKNativeWrapper.nativeChangeAccount();
		click(awaitDialog("切换账号"), BUTTON_NEUTRAL);
		awaitResult("user", UserWrapper.ACTION_RET_CHANGE_ACCOUNT_SUCCESS);

		// The clock must not move on from here: two seconds after the binding the process ends.
		Intent bind = new Intent(game, AccountTransferActivity.class).putExtra("KEY_TRANSFER_OPERATION_TYPE", "BIND_TRANSFER_CODE");
		Robolectric.buildActivity(AccountTransferActivity.class, bind).setup();
		// BIND mode shows an input dialog rather than the web page.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Empty input is refused locally with a toast. "WRONG1" reaches the server and fails. Only
		// the real code succeeds.
		dialog.findViewById(R.id.kf_bind_transfer_code).performClick();
		assertEquals("请输入关联码后再试", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.kf_input_transfer_code)).setText("WRONG1");
		dialog.findViewById(R.id.kf_bind_transfer_code).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("操作失败"));
		((EditText) dialog.findViewById(R.id.kf_input_transfer_code)).setText(code);
		dialog.findViewById(R.id.kf_bind_transfer_code).performClick();
		waitUntil(() -> "绑定成功，即将重启游戏 -_-".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(StubServer.lastSecure("/game/getaccounttransfercode") && StubServer.lastSecure("/game/accounttransfer"));
		// The restart after binding is queued as an alarm, so one must be scheduled.
		assertNotNull(shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
