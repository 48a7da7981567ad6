/*
 * Handles the reply to a button-click record request, which only reports: success is logged, a
 * non-zero result also toasts the server's errorinfo, and a reply missing info, result or
 * errorinfo only logs a warning. No caller is told the outcome.
 */
package com.kf.framework.response;

import android.util.Log;
import android.widget.Toast;

import com.android.volleyplus.Response;
import com.kf.framework.KFApplication;
import com.kf.utils.KFLog;
import com.kf.utils.ToastBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordBtnClickedResponse implements Response.Listener<JSONObject> {

	@Override
	public void onResponse(JSONObject response) {
		handleResponse(response);

	}

	public void handleResponse(JSONObject response) {
		String responseText = response.toString();
		KFLog.d("kf_response:RecordBtnClickedResponse:" + responseText);
		try {
			String result = response.getJSONObject("info").getString("result");
			// Read before the result check, so a success reply without errorinfo is logged as a
			// parse error.
			String error_info = response.getJSONObject("info").getString("errorinfo");
			if ("0".equals(result)) {
				KFLog.d("framework_RecordBtnClickedResponse success: " + responseText);
			} else {
				KFLog.d("framework_RecordBtnClickedResponse error: " + responseText);
				ToastBuilder.make(KFApplication.getInstance(), error_info, Toast.LENGTH_SHORT);
			}
		} catch (JSONException e) {
			Log.w("KF", "framework_RecordBtnClickedResponse parse error: " + responseText, e);
		}

	}

}
