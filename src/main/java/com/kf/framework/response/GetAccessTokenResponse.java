/*
 * Handles the access-token reply to login. On result "0" it stores the guid as the user id, hands
 * an optional notice to ApkDownloader, reports login success and starts the account-transfer
 * activity. Otherwise, or on a malformed reply, it reports login failure, and result "104" also
 * shows the server's message through LoginFilter.
 */
package com.kf.framework.response;

import android.app.Activity;
import android.util.Log;

import com.android.volleyplus.Response;
import com.kf.framework.ApkDownloader;
import com.kf.framework.UserWrapper;
import com.kf.framework.callback.UserCallback;
import com.kf.framework.java.MILENOR;
import com.kf.framework.java.MILENORUser;
import com.kf.utils.KFLog;
import com.milenor.account.AccountTransferManager;
import com.milenor.loginfilter.LoginFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccessTokenResponse implements Response.Listener<JSONObject> {
	private UserCallback callback;

	public GetAccessTokenResponse(UserCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		handleResponse(response);
	}

	public void handleResponse(JSONObject response) {
		String responseText = response.toString();
		KFLog.d("kf_response:GetAccessTokenResponse:" + responseText);
		JSONObject notice = null;

		Activity activity = MILENOR.getInstance().getContext();

		try {
			String result = response.getJSONObject("info").getString("result");
			String error_info = response.getJSONObject("info").getString("errorinfo");
			if ("0".equals(result)) {
				// 获取session成功
				String guid = response.getJSONObject("data").getString("guid");
				// Stored before the activity check, so the id is kept even when the method returns
				// early without calling the callback.
				MILENORUser.getInstance().userId = guid;
				// isNull is true for a missing key as well as a JSON null, so either way no update
				// prompt is shown.
				if (!response.getJSONObject("data").isNull("notice")) {
					notice = response.getJSONObject("data").getJSONObject("notice");
					Log.i("notice=", notice.toString());
				}

				if (activity == null) {
					Log.e("GetAccessTokenResponse", "mActivity 为空，请检查逻辑！");
					return;
				}
				// The update prompt is raised before onSuccess, and the callback runs without
				// waiting for the user's choice in that dialog.
				if (notice != null) {
					ApkDownloader.getInstance(activity).handleUpdateInfo(notice);
				}
				callback.onSuccess(UserWrapper.ACTION_RET_LOGIN_SUCCESS, "登陆成功!", response);
				AccountTransferManager.getInstance().startTransferActivity(activity);

			} else {
				// 获取session失败
				if ("104".equals(result)) {
					Log.i("kf_framework", "result = " + result + " errorInfo = " + error_info);
					LoginFilter.getInstance().showNotice(activity, error_info);
				}
				callback.onFail(UserWrapper.ACTION_RET_LOGIN_FAIL, "服务器返回错误" + " GetAccessTokenResponse: " + error_info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFail(UserWrapper.ACTION_RET_LOGIN_FAIL, "framework_GetAccessTokenResponse parse error: " + responseText);
		}
	}
}
