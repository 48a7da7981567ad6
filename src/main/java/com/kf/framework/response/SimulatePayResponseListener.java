/*
 * Handles the reply to a simulated payment for one order. The params map and PayCallback passed at
 * construction are kept, and the outcome of info.result is reported through the three-argument
 * callbacks.
 */
package com.kf.framework.response;

import com.android.volleyplus.Response;
import com.kf.framework.PayWrapper;
import com.kf.framework.callback.PayCallback;
import com.kf.utils.KFLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SimulatePayResponseListener implements Response.Listener<JSONObject> {

	/**
	 * Held so that the success callback can hand back the same map the payment started with.
	 */
	private HashMap<String,Object> payParams;
	private PayCallback payCallback;
	public SimulatePayResponseListener(HashMap<String,Object> payParams,PayCallback payCallback){
		this.payParams=payParams;
		this.payCallback=payCallback;
	}

    /**
     * 处理返回结果
     *
     * @param response 服务器返回结果
     */
    public void handleResponse(JSONObject response) {
        String res = response.toString();
		KFLog.d("kf_response:SimulatePayResponse:" + res);
        try {
            String result = response.getJSONObject("info").getString("result");
            String errorinfo = response.getJSONObject("info").getString("errorinfo");
            // Only result "0" counts as paid and returns payParams; every other result and any
            // parse error pass null params, so onFail implementations must accept a null map.
            if ("0".equals(result)) {
                payCallback.onSuccess(PayWrapper.PAYRESULT_SUCCESS, "\u652f\u4ed8\u6210\u529f!", payParams);
            } else
                payCallback.onFail(PayWrapper.PAYRESULT_FAIL, "\u652f\u4ed8\u5931\u8d25:" + errorinfo, null);

        } catch (JSONException e) {
            e.printStackTrace();
            payCallback.onFail(PayWrapper.PAYRESULT_FAIL, "framework_SimulatePayResponse parse error: " + res, null);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }
}
