/*
 * Handles the reply to a simulated login. On info.result "0" it stores data.guid as the userId of
 * the MILENORUser instance and passes the whole reply to UserCallback.onSuccess. Otherwise it
 * reports info.errorinfo through onFail, and unreadable replies also end in onFail with the raw
 * text.
 */
package com.kf.framework.response;

import com.android.volleyplus.Response;
import com.kf.framework.UserWrapper;
import com.kf.framework.callback.UserCallback;
import com.kf.framework.java.MILENORUser;
import com.kf.utils.KFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理模拟登录请求的返回结果
 */
public class SimulateLoginResponseListener implements Response.Listener<JSONObject>{

    private UserCallback userCallback = null;

    public SimulateLoginResponseListener(UserCallback userCallback) {
        this.userCallback = userCallback;
    }

    /**
     * 处理返回结果
     * @param response 服务器返回的结果
     */
    public void handleResponse(JSONObject response){
        String res = response.toString();
        KFLog.d("kf_response:SimulateLoginResponse:" + res);
        try {
            String result = response.getJSONObject("info").getString("result");
            String errorinfo = response.getJSONObject("info").getString("errorinfo");
            if("0".equals(result)){
                //获得guid
                try{
                    MILENORUser.getInstance().userId = response.getJSONObject("data").getString("guid");
                }catch (JSONException e){
                    e.printStackTrace();
                }
                userCallback.onSuccess(UserWrapper.ACTION_RET_LOGIN_SUCCESS, "\u767b\u9646\u6210\u529f!", response);
            } else {
                userCallback.onFail(UserWrapper.ACTION_RET_LOGIN_FAIL, errorinfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing errorinfo also lands here even when result was "0", because both info
            // fields are read before the branch.
            userCallback.onFail(UserWrapper.ACTION_RET_LOGIN_FAIL, "framework_SimulateLoginResponse parse error: " + res);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }
}
