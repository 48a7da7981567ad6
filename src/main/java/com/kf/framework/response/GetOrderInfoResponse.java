/*
 * Handles the order-info reply: result "0" passes the whole response to callback.success, and any
 * other result calls fail. A reply missing info, result or errorinfo fails with the raw text.
 */
package com.kf.framework.response;

import android.text.TextUtils;

import com.android.volleyplus.Response;
import com.kf.framework.PayWrapper;
import com.kf.framework.callback.OrderInfoCallback;
import com.kf.utils.KFLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderInfoResponse implements Response.Listener<JSONObject> {
	private OrderInfoCallback callback;

	public GetOrderInfoResponse(OrderInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		handleResponse(response);

	}

	public void handleResponse(JSONObject response) {
		String responseText = response.toString();
		KFLog.d("kf_response:GetOrderInfoResponse:" + responseText);
		try {
			String result = response.getJSONObject("info").getString("result");
			String error_info = response.getJSONObject("info").getString("errorinfo");
			if ("0".equals(result)) {
				// The full reply, not just its data object, is passed on.
				callback.success(PayWrapper.PAYRESULT_ORDER_INFO_SUCCESS, "获取订单信息成功", response);

			} else {
				// TextUtils.isEmpty covers both null and an empty message; in that case the raw
				// response text stands in for the server's explanation.
				if (TextUtils.isEmpty(error_info)) {
					callback.fail(PayWrapper.PAYRESULT_ORDER_INFO_FAIL, "GetOrderInfoResponse:" + responseText);
				} else {
					callback.fail(PayWrapper.PAYRESULT_ORDER_INFO_FAIL, "获取订单信息失败:" + error_info);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			callback.fail(PayWrapper.PAYRESULT_ORDER_INFO_FAIL, "framework_GetOrderInfoResponse parse error: " + responseText);
		}
	}
}
