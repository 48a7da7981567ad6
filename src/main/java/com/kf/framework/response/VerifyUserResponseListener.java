/*
 * Handles the reply to a user-verification request. On info.result "0" it hands the full reply and
 * the original request params to VerifyUserCallback, which takes the next step of login. Any other
 * result, or a parse error, goes to UserCallback.onFail with the login-fail code.
 */
package com.kf.framework.response;

import com.android.volleyplus.Response;
import com.kf.framework.UserWrapper;
import com.kf.framework.callback.UserCallback;
import com.kf.framework.callback.VerifyUserCallback;
import com.kf.utils.KFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理用户验证请求的返回结果
 */
public class VerifyUserResponseListener implements Response.Listener<JSONObject>{
    /**
     * Kept from construction only so it can be passed back unchanged along with a successful
     * reply.
     */
    private JSONObject requestParams = null;
    private UserCallback userCallback = null;
    private VerifyUserCallback verifyUserCallback = null;

    public VerifyUserResponseListener(JSONObject requestParams, UserCallback userCallback, VerifyUserCallback verifyUserCallback) {
        this.requestParams = requestParams;
        this.userCallback = userCallback;
        this.verifyUserCallback = verifyUserCallback;
    }

    public void handleResponse(JSONObject response){
        String res = response.toString();
        KFLog.d("kf_response:VerifyUserResponse:" + res);
        try {
            String result = response.getJSONObject("info").getString("result");
            String errorinfo = response.getJSONObject("info").getString("errorinfo");
            if("0".equals(result)){
                // userCallback is not called on this path, and the first argument is the whole
                // reply even though VerifyUserCallback names that parameter guid.
                verifyUserCallback.onResponse(response, requestParams);

            } else {
                userCallback.onFail(UserWrapper.ACTION_RET_LOGIN_FAIL, "framework_VerifyUserResponse " + errorinfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            userCallback.onFail(UserWrapper.ACTION_RET_LOGIN_FAIL, "framework_VerifyUserResponse parse error: " + res);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }
}
