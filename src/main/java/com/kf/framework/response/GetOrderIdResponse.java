/*
 * Handles the order-number reply for a payment: on result "0" the server's order_number is added
 * to the caller's order parameters as "order_no", and the same map goes back through
 * getOrderSuccess. Any error result or malformed reply goes to getOrderFail with the server's
 * errorinfo or the raw response.
 */
package com.kf.framework.response;

import com.android.volleyplus.Response;
import com.kf.framework.PayWrapper;
import com.kf.framework.callback.OrderCallback;
import com.kf.utils.KFLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderIdResponse implements Response.Listener<JSONObject> {
	private OrderCallback callback;
	/**
	 * The caller's map, changed in place rather than copied.
	 */
	private HashMap<String, Object> orderParams;

	public GetOrderIdResponse(HashMap<String, Object> orderParams, OrderCallback callback) {
		this.orderParams = orderParams;
		this.callback = callback;
	}

	@Override
	public void onResponse(JSONObject response) {
		handleResponse(response);

	}

	public void handleResponse(JSONObject response) {
		String responseText = response.toString();
		KFLog.d("kf_response:GetOrderIdResponse:" + responseText);
		try {
			String result = response.getJSONObject("info").getString("result");
			String error_info = response.getJSONObject("info").getString("errorinfo");
			if ("0".equals(result)) {
				try {
					String order_number = response.getJSONObject("data").getString("order_number");
					// Adds the key, or replaces an earlier order_no in the same map.
					orderParams.put("order_no", order_number);
					callback.getOrderSuccess(PayWrapper.PAYRESULT_ORDERNO_SUCCESS, orderParams);

				} catch (JSONException e) {
					// A success reply without data or order_number fails with the whole response
					// in the message.
					e.printStackTrace();
					callback.getOrderFail(PayWrapper.PAYRESULT_ORDERNO_FAIL, "获取订单失败: 服务器订单返回错误" + responseText);
				}
			} else {
				callback.getOrderFail(PayWrapper.PAYRESULT_ORDERNO_FAIL, "获取订单失败: " + error_info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			callback.getOrderFail(PayWrapper.PAYRESULT_ORDERNO_FAIL, "framework_GetOrderIdResponse parse error: " + responseText);
		}
	}
}
