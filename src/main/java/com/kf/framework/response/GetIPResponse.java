/*
 * Handles the init IP reply: on result "0" it saves the returned ip in the custom log, then starts
 * the session and game-start requests and resends any stored time. A non-zero result or a missing
 * field reports init failure to the callback.
 */
package com.kf.framework.response;

import android.text.TextUtils;

import com.android.volleyplus.Response;
import com.kf.framework.KFApplication;
import com.kf.framework.UserWrapper;
import com.kf.framework.callback.InitCallback;
import com.kf.utils.KFLog;
import com.kf.utils.LogText;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIPResponse implements Response.Listener<JSONObject> {
	private InitCallback callback;

	public GetIPResponse(InitCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		handleResponse(response);
	}

	public void handleResponse(JSONObject response) {
		String responseText = response.toString();
		KFLog.d("kf_response:GetIPResponse:" + responseText);
		try {
			String result = response.getJSONObject("info").getString("result");
			String error_info = response.getJSONObject("info").getString("errorinfo");
			if ("0".equals(result)) {
				try {
					String ip = response.getJSONObject("data").getString("ip");
					// Stored under the key "ip" before produceSession and gameStart run.
					LogText.saveCustomLog(KFApplication.getInstance(), "ip", ip);
					UserWrapper.produceSession(callback);
					UserWrapper.gameStart(callback);

					// A stored "time" entry is resent only when it is non-empty; nothing here
					// clears it afterwards.
					String time = LogText.readCustomLog(KFApplication.getInstance(), "time");
					if (!TextUtils.isEmpty(time)) {
						UserWrapper.sendTimeToServer(time);
					}
				} catch (JSONException e) {
					callback.onFail(UserWrapper.ACTION_RET_INIT_FAIL, "GetIPResponse 初始化失败");
					e.printStackTrace();
				}
			} else {
				callback.onFail(UserWrapper.ACTION_RET_INIT_FAIL, "GetIPResponse 服务器返回: " + error_info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.onFail(UserWrapper.ACTION_RET_INIT_FAIL, "framework_GetIPResponse parse error: " + responseText);
		}
	}

}
