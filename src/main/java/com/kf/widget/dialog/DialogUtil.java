/*
 * Shows a non-cancelable confirm dialog whose two buttons report exit success or exit cancel
 * through the UserCallback.
 */
package com.kf.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.kf.framework.UserWrapper;
import com.kf.framework.callback.UserCallback;

public class DialogUtil {

	/** 退出游戏确认框 */
	public static void showExitDialog(Activity activity, final UserCallback callback) {
		// The dialog is not cancelable, so the back key and taps outside don't close it and only a
		// button press, with its callback, does.
		new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？").setCancelable(false)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onSuccess(UserWrapper.ACTION_RET_EXIT_SUCCESS, "退出游戏", null);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onFail(UserWrapper.ACTION_RET_EXIT_CANCEL, "取消退出");
					}
				}).show();
	}
}
