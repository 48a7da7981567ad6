/*
 * Base class for a channel adapter. Subclasses implement the abstract SDK operations: init, login,
 * pay, logout, account switch, exit, user center and event records. The class itself keeps the
 * current activity, the init and login flags, and the real-name check. getRealnameStatus posts a
 * request through KFNetwork with a silent ErrorHandler, reads info.result and data.status from the
 * reply, and returnResult delivers the outcome on the UI thread. A status of "3", unless only the
 * status was asked for, opens SyncAccountRealNameDialog, and that dialog's result reaches the same
 * callback. authRealname opens AuthAccountRealNameDialog directly.
 */
package com.kf.framework;

import android.app.Activity;
import android.content.Context;

import com.android.volleyplus.Response;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.callback.InitCallback;
import com.kf.framework.callback.PayCallback;
import com.kf.framework.callback.UserCallback;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;
import com.kf.utils.KFLog;
import com.milenor.realname.AuthAccountRealNameDialog;
import com.milenor.realname.SyncAccountRealNameDialog;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChannelBaseAggent{



    /**
     * Replaced by changeContext. The real-name methods take their own activity argument and do not
     * read this field.
     */
    public Activity	mActivity;

    public void setmInited(boolean mInited) {
        this.mInited = mInited;
    }

    public boolean isInited() {
        return mInited;
    }

    public void setmLogined(boolean mLogined) {
        this.mLogined = mLogined;
    }

    public boolean ismLogined() {
        return mLogined;
    }

    /**
     * Plain flags that subclasses or callers set through the setters; nothing shown here changes
     * them on its own.
     */
    protected boolean mLogined = false;
    protected boolean mInited = false;

    protected static final String TAG = "ChannelBaseAggent";




    /**
     * Receives the application context and the channel's key/value configuration, and reports the
     * outcome through initCallback.
     */
    public abstract void initSDK(Context applicationContext,
                                 Hashtable<String, String> sdkConfig, InitCallback initCallback);

    /**
     * 登录请求，登录数据将在回调中返回
     *
     * @param activity
     *            渠道的Context
     * @param userCallback
     *            登录后回调
     */
    public abstract void userLogin(Activity activity,
                                   UserCallback userCallback);

    /**
     * 支付，支付结果将在回调中返回
     *
     * @param activity
     *            渠道的Context
     * @param info
     *            支付参数
     * @param payCallback
     *            支付后回调
     */
    public abstract void pay(Activity activity, HashMap<String, Object> info,
                             PayCallback payCallback);

    /**
     * 注销当前账号
     *
     * @param activity
     *            渠道的Context
     * @param userCallback
     *            注销后回调
     */
    public abstract void logout(Activity activity, UserCallback userCallback);


    /**
     * 切换账号
     *
     * @param activity
     *            渠道的Context
     * @param userCallback
     *            注销后回调
     */
    public abstract void changeAccount(Activity activity, UserCallback userCallback);

    /**
     * 退出游戏
     *
     */
    public abstract void exit();

    /**
     * 退出游戏框
     *
     * @param activity
     *            渠道的Context
     * @param userCallback
     *            退出游戏回调
     */
    public abstract void exitDialog(Activity activity,
                                    UserCallback userCallback);

    /**
     * 用户中心
     *
     * @param activity
     *            渠道的Context
     */
    public abstract void userCenter(Activity activity);// 用户中心

    /**
     * 记录用户登录操作
     *
     * @param info
     *            登录信息
     */
    public abstract void recordLogin(HashMap<String, Object> info);


    /**
     * 用户充值（管理）
     *
     * @param info
     *            充值信息
     */
    public abstract void recordPay(HashMap<String, Object> info);

    /**
     * 角色升级
     *
     * @param info
     *            角色信息
     */
    public abstract void recordRoleUp(HashMap<String, Object> info);

    /**
     * 角色创建
     *
     * @param info
     *            角色信息
     */
    public abstract void recordRoleCreate(HashMap<String, Object> info);

    /**
     * 客户端行为记录
     *
     * @param info
     *            行为信息
     */
    public abstract void recordBtnClicked(HashMap<String, Object> info);

    /**
     * 服器角色信息
     *
     * @param info
     *            角色信息
     */
    public abstract void recordServerRoleInfo(HashMap<String, Object> info);


    /**
     * 同步新get的游戏上下文
     *
     * @param activity
     *            可以拿去访问游戏自身的上下文
     */
    public void changeContext(Activity activity){
        // Only swaps the stored reference; nothing else is re-initialised.
        mActivity = activity;
    }



    /**
     * Full check: a status of "3" opens the sync dialog before the callback is reached.
     */
    public void getRealnameStatus(Activity activity, AuthRealnameCallback callback) {

        getRealnameStatus(activity, callback, false);
    }

    /**
     * Status-only check: the callback always receives the server result directly and no dialog is
     * shown.
     */
    public void getRealnameStatusOnly(Activity activity, AuthRealnameCallback callback){

        getRealnameStatus(activity, callback, true);
    }


    /**
     * activity must be non-null, since its application context and runOnUiThread are both used. On
     * every path, the network reply, a parse failure or a request error, the flow ends in exactly
     * one returnResult call.
     */
    public void getRealnameStatus(final Activity activity, final AuthRealnameCallback callback, final boolean retOnly) {
        // The request is sent with no parameters.
        HashMap<String, Object> postData = new HashMap<>();
        // 定义一个错误实现
        ErrorHandler errorHandler = new ErrorHandler.Builder()
                .setCategory(2)
                .setContext(activity.getApplication())
                .setErrorJobCallback(new ErrorJobCallback() {
                    // Category 2 selects the silent listener, so failures show no toast. Every
                    // error code is logged and then reported as (false, "").
                    @Override
                    public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
                        String errorMessage = ErrorHandler.getErrorMessage(errorType, volleyError);
                        KFLog.e("kf_framework", "Init deep link error:" + errorMessage);
                        returnResult(activity, callback, retOnly,false, "");
                    }
                })
                .build();
        Response.ErrorListener errorListener = errorHandler.getErrorListener();

        // The reply arrives asynchronously on the listener below; this method returns as soon as
        // the request is queued.
        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String",
                "https://api.sdkhost.example/user/getusercertification",
                postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        // A missing body counts as failure, with an empty status.
                        if (null == jsonObject) {
                            returnResult(activity, callback, retOnly,false, "");
                            return;
                        }
                        KFLog.d("kf_framework", "Auth Resp:" + jsonObject.toString());
                        try {
                            // getJSONObject throws when "info" or "data" is absent, which leads to
                            // the catch below. optString gives "" for a missing field, so an
                            // absent result is treated as a failure. Example:
                            // {"info":{"result":"0"},"data":{"status":"3"}} calls
                            // returnResult(..., true, "3").
                            JSONObject info = jsonObject.getJSONObject("info");
                            String ret = info.optString("result");
                            if ("0".equals(ret)) {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                String status = dataJson.optString("status");

                                returnResult(activity, callback, retOnly,true, status);
                            }else
                                returnResult(activity, callback, retOnly,false, "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed replies are reported the same way as other failures, as
                            // (false, "").
                            returnResult(activity, callback, retOnly,false, "");
                        }
                    }
                },
                errorListener));
    }

    // 实名认证回调
    public  interface AuthRealnameCallback{
        /**
         * ret reports whether the query or dialog succeeded; status is the server's status string,
         * or "" on failure.
         */
        public void authCallback(boolean ret, String status);
    }

    /**
     * Hops to the UI thread, because the branch may show a dialog. On failure the status is "", so
     * the "3" test never triggers the dialog and the callback gets (false, "").
     */
    private void returnResult(final Activity activity, final AuthRealnameCallback callback, final boolean retOnly, final boolean ret, final String status){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 状态为3且不是仅返回状态时，弹出实名同步对话框，否则直接回调
                if(retOnly || !"3".equals(status))
                    callback.authCallback(ret, status);
                else
                    syncRealname(activity, callback);
            }
        });
    }

    /**
     * Shows the dialog on the calling thread and forwards its result unchanged to callback. Unlike
     * authRealname it does not post to the UI thread itself, so a direct caller must already be on
     * it.
     */
    public void syncRealname(final Activity activity, final AuthRealnameCallback callback){
        SyncAccountRealNameDialog syncAccountRealNameDialog = new SyncAccountRealNameDialog(activity);
        syncAccountRealNameDialog.setAuthCallback(new SyncAccountRealNameDialog.SyncAuthCallback() {
            @Override
            public void authCallback(boolean ret, String status) {

                callback.authCallback(ret, status);
            }
        });
        syncAccountRealNameDialog.show();
    }

    public void authRealname(final Activity activity, final AuthRealnameCallback callback){
        // Posted to the UI thread so the dialog can be created and shown from any calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AuthAccountRealNameDialog authAccountRealNameDialog = new AuthAccountRealNameDialog(activity);
                authAccountRealNameDialog.setAuthCallback(new AuthAccountRealNameDialog.AuthCallback() {
                    @Override
                    public void authCallback(boolean ret, String status) {

                        callback.authCallback(ret, status);
                    }
                });
                authAccountRealNameDialog.show();
            }
        });
    }
}
