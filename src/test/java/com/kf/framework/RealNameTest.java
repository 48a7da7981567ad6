/*
 * Covers real-name status and authentication through the SDKNativeWrapper calls. The results come
 * back as ACTION_RET_AUTH_REALNAME_SUCCESS, whose message is the status: "0" before certification
 * and "1" after. On failure the result is ACTION_RET_AUTH_REALNAME_FAIL with an empty message.
 * authenticate opens the dialog, fills in the name and ID number and presses submit; the tests
 * then read the toast for rejected input or await the result. Account two starts uncertified while
 * account one is certified, which the sync test relies on.
 */
package com.kf.framework;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Real-name status, the authentication dialog and the sync dialog through the engine. */
public class RealNameTest extends SdkTestBase {

	/**
	 * Returns the message of the next success result, which is the status string.
	 */
	private String realnameResult() throws Exception {
		return awaitResult("user", UserWrapper.ACTION_RET_AUTH_REALNAME_SUCCESS).message;
	}

	private String realnameFailure() throws Exception {
		return awaitResult("user", UserWrapper.ACTION_RET_AUTH_REALNAME_FAIL).message;
	}

	/**
	 * Waits until the dialog shows, then returns it, so that a test can correct a field and submit
	 * again.
	 */
	private Dialog authenticate(String name, String idNumber) throws Exception {
		SDKNativeWrapper.nativeAuthRealname();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.kf_input_realname)).setText(name);
		((EditText) dialog.findViewById(R.id.kf_input_idnumber)).setText(idNumber);
		dialog.findViewById(R.id.kf_user_auth_realname_submit).performClick();
		return dialog;
	}

	@Test
	public void authenticationChecksTheFieldsThenCertifies() throws Exception {
		loggedInGame(BUTTON_NEGATIVE);
		SDKNativeWrapper.nativeGetRealnameStatus();
		assertEquals("0", realnameResult());

		// A one-character name is refused with a toast.
		Dialog dialog = authenticate("张", "11010519491231002X");
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.kf_input_realname)).setText("张三");
		((EditText) dialog.findViewById(R.id.kf_input_idnumber)).setText("11010519491231");
		// A 14-digit ID number is refused; the 18-character one ending in X is then accepted.
		dialog.findViewById(R.id.kf_user_auth_realname_submit).performClick();
		assertEquals("请填写身份证号", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.kf_input_idnumber)).setText("11010519491231002X");
		dialog.findViewById(R.id.kf_user_auth_realname_submit).performClick();
		// Success carries the new status 1, and a later status query agrees.
		assertEquals("1", realnameResult());

		SDKNativeWrapper.nativeGetRealnameStatus();
		assertEquals("1", realnameResult());
	}

	@Test
	public void failedQueryRefusedOrCancelledAuthenticationFail() throws Exception {
		startGame();
		// Before any login, the status query fails with an empty message.
		SDKNativeWrapper.nativeGetRealnameStatus();
		assertEquals("", realnameFailure());
		click(awaitDialog("登录"), BUTTON_NEGATIVE);
		awaitResult("user", UserWrapper.ACTION_RET_LOGIN_SUCCESS);
		// An ID number ending in AB ends in a failure result, not a success.
		authenticate("张三", "1101051949123100AB");
		assertEquals("", realnameFailure());
		SDKNativeWrapper.nativeAuthRealname();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Cancelling the dialog also reports a failure.
		ShadowDialog.getLatestDialog().findViewById(R.id.kf_user_auth_realname_cancel).performClick();
		assertEquals("", realnameFailure());
	}

	@Test
	public void statusThreeOffersToSyncTheOtherAccountsCertification() throws Exception {
		loggedInGame(BUTTON_NEGATIVE);
		// Certifies account one, then switches to account two.
		authenticate("张三", "11010519491231002X");
		assertEquals("1", realnameResult());
		SDKNativeWrapper.nativeChangeAccount();
		click(awaitDialog("切换账号"), BUTTON_NEUTRAL);
		awaitResult("user", UserWrapper.ACTION_RET_CHANGE_ACCOUNT_SUCCESS);

		// Account two's status query offers the sync dialog; the wait checks for its cancel button
		// so that the newest dialog is that one.
		SDKNativeWrapper.nativeGetRealnameStatus();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.kf_user_sync_realname_cancel) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.kf_user_sync_realname_cancel).performClick();
		// Declining the sync leaves account two at status 0.
		assertEquals("0", realnameResult());

		SDKNativeWrapper.nativeGetRealnameStatus();
		waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
		// Accepting the sync certifies account two, giving status 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.kf_user_sync_realname_submit).performClick();
		assertEquals("1", realnameResult());
	}
}
