/*
 * Shows a fading splash screen and then chooses the next step. If preferences flag a forced
 * update, it shows an update dialog that cannot be closed. If a saved log exists and
 * KFHelper.isShowErrorDialog is set, it shows an error-log dialog; otherwise it opens the game
 * activity named by the mainActivity property. Layout, id and string resources are looked up by
 * name at run time, so they must exist in the host package.
 */
package com.kf.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;

import com.kf.utils.ClipboardUtils;
import com.kf.utils.JavaFileIO;
import com.kf.utils.KFLog;
import com.kf.utils.LogText;
import com.kf.widget.dialog.KFAlertDialog;
import com.kf.widget.dialog.KFAlertDialog.OnKFDialogClickListener;

public class SplashActivity extends Activity {
	// splash animation duration
	private static final int AUTO_SKIP_TIME = 1500;
	private KFAlertDialog dialog = null;
	private String errorLog;
	private String clipBoardText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView is called.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		// Fixes the orientation that is current at launch, so rotating the device during the
		// splash does not change it.
		this.lockOrientation();

		int layoutId = this.getResources().getIdentifier("kf_splash", "layout", this.getPackageName());
		
		// label of the copy-to-clipboard button
		int textId = this.getResources().getIdentifier("dialog_clipboard", "string", this.getPackageName());
		// getIdentifier returns 0 when dialog_clipboard is missing, and getString then throws.
		clipBoardText = this.getResources().getString(textId);

		this.setContentView(layoutId);

		this.initView();
		this.appendAnimation();
	}
	
	/**
	 * before create,lock screen orientation
	 */
	private void lockOrientation() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * initiate views
	 */
	private void initView() {
		// The log is read once here; checkBulletin treats an empty string as no log.
		errorLog = LogText.readLogClear(this.getApplicationContext());

		// The dialog is only built here and is shown later by checkBulletin. On API 11 and above a
		// second button copies the log to the clipboard first. Every button dismisses the dialog
		// and starts the game.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new KFAlertDialog(this, 2).setContentText(errorLog)
					.setCanCloseDialog(false).showCancelButton(true).setCancelText(clipBoardText)
					.setConfirmClickListener(new OnKFDialogClickListener() {
						@Override
						public void onClick(KFAlertDialog kfAlertDialog) {
							kfAlertDialog.dismiss();
							startGameActivity();
						}
					}).setCancelClickListener(new OnKFDialogClickListener() {
						@Override
						public void onClick(KFAlertDialog kfAlertDialog) {
							ClipboardUtils.copy2Clipboard(getApplicationContext(), errorLog);
							kfAlertDialog.dismiss();
							startGameActivity();
						}
					});

		} else {
			dialog = new KFAlertDialog(this, 2).setContentText(errorLog)
					.setCanCloseDialog(false).setConfirmClickListener(new OnKFDialogClickListener() {
						@Override
						public void onClick(KFAlertDialog kfAlertDialog) {
							kfAlertDialog.dismiss();
							startGameActivity();
						}
					});

		}
	}

	/**
	 * set alpha animation
	 */
	private void appendAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		// With a repeat count of 0 the animation plays once, so REVERSE has no visible effect; the
		// fade lasts AUTO_SKIP_TIME ms.
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(0);
		alphaAnimation.setDuration(AUTO_SKIP_TIME);
		RelativeLayout layout = (RelativeLayout) findViewById(getResources().getIdentifier("rl_kf_splash", "id", this.getPackageName()));
		layout.setAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			/**
			 * Animation end
			 */
			@Override
			public void onAnimationEnd(Animation animation) {
				// Nothing moves on until the fade ends, so the splash stays on screen for at least
				// 1500 ms.
				checkForcedUpdate();
			}

			public void onAnimationRepeat(Animation animation) {

			}

			private void checkForcedUpdate() {
				boolean isForcedUpdating = KFApplication.getInstance().getPreferences()
						.getBoolean(KFApplication.KEY_APP_FORCED_UPDATING, false);

				KFLog.d("isUpdate: " + isForcedUpdating);
				// When the flag is set, the dialog cannot be closed and the game is never started
				// from this path.
				if (isForcedUpdating) {
					String updateURL = KFApplication.getInstance().getPreferences()
							.getString(KFApplication.KEY_APP_FORCED_UPDATING_URL, "");
					KFLog.d("updateURL: " + updateURL);
					showUpdateDialog(updateURL);
				} else {
					// The cache directory's contents are cleared only on the normal path, before
					// any dialog or the game starts.
					JavaFileIO.deleteDirectoryInnerFiles(KFApplication.sdCachePath);
					checkBulletin();
				}

			}
		});
	}

	/**
	 * Show the error log dialog if needed, otherwise start the game
	 */
	private void checkBulletin() {

		// An empty log goes straight to the game. A non-empty log shows the dialog only when
		// KFHelper.isShowErrorDialog is set.
		if (errorLog.equals("")) {
			startGameActivity();
		} else if (KFHelper.isShowErrorDialog) {
			dialog.show();
		} else {
			startGameActivity();
		}
	}

	/**
	 * Jump to a game
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("unchecked")
	private void startGameActivity() {
		try {						
			// mainActivity must name an Activity class by its full name. Any failure, including a
			// missing property, is only printed and leaves the splash on screen.
			String cocosActivityName = SDKPluginWrapper.getDeveloperInfo().get("mainActivity");			
			@SuppressWarnings("rawtypes")
			Class cocosClass = Class.forName(cocosActivityName);
			Intent in = new Intent(this, cocosClass);
			startActivity(in);
			// Finishing removes the splash from the back stack, so pressing Back in the game does
			// not return here.
			this.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Show update dialog
	 */
	private void showUpdateDialog(final String url) {
		// Confirm opens the browser but leaves this dialog open, so it is still showing when the
		// user comes back.
		new KFAlertDialog(this, 1).setTitleText(this.getString(R.string.dialog_force_update))
				.setContentText(this.getString(R.string.dialog_update))
				.setConfirmText(this.getString(R.string.dialog_update_button)).setCanCloseDialog(false)
				.setConfirmClickListener(new OnKFDialogClickListener() {
					@Override
					public void onClick(KFAlertDialog kfAlertDialog) {
						browserDownload(url);
					}
				}).show();

	}

	/**
	 * Browser download
	 * 
	 * @param url
	 */
	private void browserDownload(String url) {
		// startActivity throws ActivityNotFoundException when no installed app can handle the URL.
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		this.startActivity(intent);
	}
}
