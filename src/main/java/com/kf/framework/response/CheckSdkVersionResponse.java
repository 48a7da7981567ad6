/*
 * Handles the SDK version-check reply. When the result is "0" and the server's latest_version is
 * newer than the built-in "4.0.0", a non-cancelable dialog offers only a button that closes the
 * activity. Every other outcome, including an error result or a malformed reply, continues to
 * UserWrapper.produceSession with the init callback.
 */
package com.kf.framework.response;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.android.volleyplus.Response;
import com.kf.framework.UserWrapper;
import com.kf.framework.callback.InitCallback;
import com.kf.utils.KFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSdkVersionResponse implements Response.Listener<JSONObject> {
	private Activity activity;
	private InitCallback callback;

	/**
	 * The activity hosts the update dialog and is finished by its button.
	 */
	public CheckSdkVersionResponse(Activity activity, InitCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		handleResponse(response);
	}

	public void handleResponse(JSONObject response) {
		KFLog.d("kf_response:CheckSdkVersionResponse:" + response.toString());
		try {
			// Both "result" and "errorinfo" are read before the result is checked. A missing one, like
			// a missing version, is logged and the session is requested anyway.
			String result = response.getJSONObject("info").getString("result");
			String error_info = response.getJSONObject("info").getString("errorinfo");
			if ("0".equals(result)) {
				String latestversion = response.getJSONObject("data").getString("latest_version");
				// Compared part by part: "3.10.0" is older than "4.0.0", "4.1.2" newer.
				String[] latestparts = latestversion.split("\\.");
				String[] nowparts = "4.0.0".split("\\.");
				int compare = 0;
				// Stops at the first differing part; a missing part counts as 0, so "4.0" ties
				// with "4.0.0".
				for (int i = 0; compare == 0 && i < Math.max(latestparts.length, nowparts.length); i++) {
					// Built-in minus server, so a negative value means the server's version is
					// newer. A part that is not a plain integer makes parseInt throw
					// NumberFormatException, which the JSONException handler below does not catch.
					compare = (i < nowparts.length ? Integer.parseInt(nowparts[i]) : 0)
							- (i < latestparts.length ? Integer.parseInt(latestparts[i]) : 0);
				}
				if (compare < 0) {
					AlertDialog.Builder al = new AlertDialog.Builder(activity);
					// Non-cancelable and with no produceSession call, so this path ends with the
					// activity finishing.
					al.setTitle("SDK新版本提示").setCancelable(false)
							.setMessage("\n发现新版本：" + latestversion + "\n请前往http://www.sdk-vendor.example下载\n")
							.setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									activity.finish();
								}
							}).show();
				} else {
					// 不需要检查版本
					UserWrapper.produceSession(callback);
				}
			} else {
				KFLog.w("CheckSdkVersion error: " + error_info);
				// 容错处理，不影响继续登录
				UserWrapper.produceSession(callback);
			}
		} catch (JSONException e) {
			Log.w("KF", "framework_CheckSdkVersionResponse", e);
			UserWrapper.produceSession(callback);
		}

	}

}
