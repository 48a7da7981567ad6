/*
 * Handles the reply to the start-game request by logging it only: whatever info.result holds, no
 * callback is invoked and no state changes.
 */
package com.kf.framework.response;

import android.util.Log;

import com.android.volleyplus.Response;
import com.kf.utils.KFLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于处理开始游戏请求的返回结果
 */
public class StartGameResponseListener implements Response.Listener<JSONObject>{

    /**
     * 处理返回结果
     * @param response 服务器返回的结果
     */
    public void handleResponse(JSONObject response){
        String res = response.toString();
        KFLog.d("kf_response:StartGameResponse:" + res);
        try {
            String result = response.getJSONObject("info").getString("result");
            String errorinfo = response.getJSONObject("info").getString("errorinfo");
            if("0".equals(result)){
                KFLog.d("GameStart: "+result);
            } else {
                KFLog.d("GameStart error: "+result+" | errorinfo: "+errorinfo);
            }

        } catch (JSONException e) {
            // Parse failures, such as a reply without info.errorinfo, are logged with Android's
            // Log at warn level under the tag "KF", with the exception attached, rather than
            // through KFLog.
            Log.w("KF", "framework_StartGameResponse Parse Error: " + res, e);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }
}
