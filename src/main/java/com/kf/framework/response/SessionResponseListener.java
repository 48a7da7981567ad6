/*
 * Handles the JSON reply to the session (init) request by reading info.result and info.errorinfo
 * and branching on the result. On result "0" it stores data.session and reports success to the
 * InitCallback given at construction. Any other result, or a missing field, is reported as an init
 * failure. When no callback was supplied, each of these paths throws KFInitializationException
 * instead, so a null callback only shows up once a reply arrives.
 */
package com.kf.framework.response;

import com.android.volleyplus.Response;
import com.kf.framework.UserWrapper;
import com.kf.framework.callback.InitCallback;
import com.kf.framework.exception.KFInitializationException;
import com.kf.framework.volley.SDKRequest;
import com.kf.utils.KFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理初始化(session)请求的返回结果
 */
public class SessionResponseListener implements Response.Listener<JSONObject>{

    private InitCallback initCallback=null;
    public SessionResponseListener(InitCallback initCallback) {
        this.initCallback = initCallback;
    }
    public void handleResponse(JSONObject response){
        String res = response.toString();
        KFLog.d("kf_response:SessionResponse:" + res);
        try{
            // Both info fields are read before branching, so a reply without errorinfo goes to the
            // parse-error branch even when result is "0".
            String result = response.getJSONObject("info").getString("result");
            String errorinfo = response.getJSONObject("info").getString("errorinfo");
            // On result "0" the session is written to the static SDKRequest.SESSION before the
            // callback runs, so onSuccess can already use it; a missing data.session jumps to the
            // parse-error branch and leaves SESSION untouched.
            if("0".equals(result)){
                /* 初始化成功 */
                SDKRequest.SESSION = response.getJSONObject("data").getString("session");
                if(null != initCallback)
                    initCallback.onSuccess(UserWrapper.ACTION_RET_INIT_SUCCESS, "\u521d\u59cb\u5316\u6210\u529f");
                else
                    throw new KFInitializationException("initCallback is Null you are not set initCallback");
            }else{
                /* 初始化失败 */
                if(null != initCallback)
                    initCallback.onFail(UserWrapper.ACTION_RET_INIT_FAIL, "\u521d\u59cb\u5316\u5931\u8d25: " + errorinfo);
                else
                    throw new KFInitializationException("initCallback is Null you are not set initCallback");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if(null != initCallback){
				// The raw reply text is added to the failure message so a malformed reply can be
				// inspected.
				initCallback.onFail(UserWrapper.ACTION_RET_INIT_FAIL, "framework_SessionResponse parse error: " + res);
			}else{
                throw new KFInitializationException("initCallback is Null you are not set initCallback");
            }
        }

    }
    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }
}
