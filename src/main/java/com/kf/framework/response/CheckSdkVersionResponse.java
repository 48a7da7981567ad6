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

/**
 * Handles the SDK version check. A session is requested unless a newer version is found.
 */
public class CheckSdkVersionResponse implements Response.Listener<JSONObject> {
	private Activity activity;
	private InitCallback callback;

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
			// Both "result" and "errorinfo" must be present, since both are read before the result
			// is checked. A missing one is only logged, and the callback is never called.
			String result = response.getJSONObject("info").getString("result");
			String error_info = response.getJSONObject("info").getString("errorinfo");
			if ("0".equals(result)) {
				String latestversion = response.getJSONObject("data").getString("latest_version");
				// Dots are removed before comparing: "4.1.2" becomes 412, against 400 for "4.0.0".
				int latestversionint = Integer.valueOf(latestversion.replace(".", ""));
				int nowversionint = Integer.valueOf("4.0.0".replace(".", ""));
				if (nowversionint < latestversionint) {
					AlertDialog.Builder al = new AlertDialog.Builder(activity);
					// Not cancelable. Confirming finishes the activity, and no session is
					// requested.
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
		}

	}

}
