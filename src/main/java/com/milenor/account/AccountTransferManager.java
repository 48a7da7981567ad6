/*
 * Singleton that keeps the account-transfer setting fetched from the server and makes the
 * feature's three network calls. loadTransferSetting stores the server's display mode.
 * startTransferActivity reads that mode and the operation type set through setOperationType, opens
 * AccountTransferActivity to match, then clears both, so each launch needs the setting loaded
 * again. requestTransferCode and bindTransferCode send the current user's guid, channel and openid
 * and report back to the calling activity. A successful bind schedules a relaunch of the app and
 * ends the process.
 */
package com.milenor.account;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volleyplus.Response;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.java.MILENOR;
import com.kf.framework.java.MILENORUser;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;
import com.kf.utils.KFLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p/>
 * 描述:账号迁移公用管理类，用单例方式
 * <p/>
 */
public class AccountTransferManager {

    /**
     * Last setting parsed from the server; only its display value is read in this class.
     */
    private TransferSettingRes.TransferSetting transferSetting;
    /**
     * Set from the first loadTransferSetting call only; later calls keep that first application
     * context.
     */
    private WeakReference<Context> contextRef;
    /**
     * Sent as KEY_TRANSFER_OPERATION_TYPE; AccountTransferActivity acts only on GET_TRANSFER_CODE
     * and BIND_TRANSFER_CODE. It is cleared after each startTransferActivity call.
     */
    private String operationType;
    /**
     * Display mode from the server; startTransferActivity handles "1", "2" and "3". It is null
     * until a setting response is parsed, and again after each launch.
     */
    private String display;

    private static AccountTransferManager instance;

    private AccountTransferManager() {
    }

    public static AccountTransferManager getInstance() {
        if (instance == null) {
            synchronized (AccountTransferManager.class) {
                instance = new AccountTransferManager();
            }
        }
        return instance;
    }

    public String getDisplay() {
        return display;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    /**
     * 加载账号迁移配置信息
     */
    public void loadTransferSetting(final Context context) {
        // The application context is stored rather than the caller, so an activity passed in is
        // not held by the singleton.
        if (contextRef == null) {
            contextRef = new WeakReference<Context>(context.getApplicationContext());
        }
        MILENOR.getInstance();
        // The setting request sends no parameters.
        HashMap<String, String> param = new HashMap<String, String>();

        // Failures are only logged, and display keeps its previous value, so a later
        // startTransferActivity may return without doing anything.
        Response.ErrorListener callback = new ErrorHandler.Builder().setCategory(2)
                .setContext(contextRef.get())
                .setErrorJobCallback(new ErrorJobCallback() {
                    @Override
                    public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
                        String errorInfo = ErrorHandler.getErrorMessage(errorType, volleyError);
                        KFLog.e("kf_framework_account_transfer", "Get transfer setting error:" + errorInfo);
                    }
                })
                .build().getErrorListener();
        KFNetwork.addRequest(SDKRequestInstance
                .postReq(":Volley:Tag:String", "http://api.example/game/getaccounttransfersetting", param, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A null body leaves the stored setting unchanged.
                        if (jsonObject == null) {
                            return;
                        }
                        KFLog.d("kf_framework_account_transfer", "Get transfer setting Res:" + jsonObject.toString());
                        TransferSettingRes transferSettingRes = new TransferSettingRes(jsonObject);
                        // The info result code is not consulted: any body with parsable info and
                        // data replaces the setting, and a body missing either keeps the old one.
                        if (transferSettingRes.getSetting() != null) {
                            transferSetting = transferSettingRes.getSetting();
                            display = transferSetting.getDisplay();
                        }
                    }
                }, callback));
    }

    /**
     * 申请转移码信息
     */
    public void requestTransferCode(final AccountTransferActivity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("guid", MILENORUser.getInstance().getUserId());
        params.put("cp", MILENORUser.getInstance().getChannel());
        params.put("openid", MILENORUser.getInstance().getOpenId());

        // A transport error is only logged here; the activity is not called back.
        Response.ErrorListener errorCallback = new ErrorHandler.Builder().setCategory(2)
                .setContext(activity.getApplicationContext())
                .setErrorJobCallback(new ErrorJobCallback() {
                    @Override
                    public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
                        String errorInfo = ErrorHandler.getErrorMessage(errorType, volleyError);
                        KFLog.e("kf_framework_account_transfer", "Get transfer code error:" + errorInfo);
                    }
                })
                .build().getErrorListener();
        KFNetwork.addRequest(SDKRequestInstance
                .postReq(":Volley:Tag:String", "https://api.example/game/getaccounttransfercode", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A null body is reported as a network failure, and showError also
                        // dismisses the progress dialog.
                        if (jsonObject == null) {
                            activity.showError("网络请求失败");
                            return;
                        }
                        KFLog.d("kf_framework_account_transfer", "Get transfer code Res:" + jsonObject.toString());
                        TransferCodeRes transferCodeRes = new TransferCodeRes(jsonObject);
                        // Result "0" means success; any other result shows the server's errorinfo
                        // text.
                        if ("0".equals(transferCodeRes.getInfo().getResult())) {
                            // 成功
                            TransferCodeRes.TransferCode transferCode = transferCodeRes.getTransferCode();
                            // A success without a code returns without calling back the activity.
                            if (transferCode == null || TextUtils.isEmpty(transferCode.getCode())) {
                                return;
                            }
                            // The lifetime in seconds and the download link go to the activity,
                            // which formats the expiry and keeps the link for downloadGame.
                            activity.showTransferCode(transferCode.getCode(), transferCode.getTime(), transferCode.getUrl());
                        } else {
                            // 失败
                            activity.showError(transferCodeRes.getInfo().getErrorinfo());
                        }
                    }
                }, errorCallback));
    }

    /**
     * 绑定转移码
     *
     * @param transferCode 转移码
     */
    public void bindTransferCode(final Activity activity, String transferCode) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("guid", MILENORUser.getInstance().getUserId());
        params.put("cp", MILENORUser.getInstance().getChannel());
        params.put("openid", MILENORUser.getInstance().getOpenId());
        // The entered code is sent together with the same identity fields that requestTransferCode
        // uses.
        params.put("code", transferCode);

        Response.ErrorListener errorCallback = new ErrorHandler.Builder().setCategory(2)
                .setContext(activity.getApplicationContext())
                .setErrorJobCallback(new ErrorJobCallback() {
                    @Override
                    public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
                        String errorInfo = ErrorHandler.getErrorMessage(errorType, volleyError);
                        KFLog.e("kf_framework_account_transfer", "Bind transfer code error:" + errorInfo);
                        // Unlike the other two requests, a transport error here is also shown to
                        // the user.
                        Toast.makeText(activity.getApplicationContext(), "操作失败：" + errorInfo, Toast.LENGTH_LONG).show();
                    }
                })
                .build().getErrorListener();
        KFNetwork.addRequest(SDKRequestInstance
                .postReq(":Volley:Tag:String", "https://api.example/game/accounttransfer", params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject == null) {
                            return;
                        }
                        KFLog.d("kf_framework_account_transfer", "Bind transfer code Res:" + jsonObject.toString());
                        TransferBindRes transferBindRes = new TransferBindRes(jsonObject);
                        // A missing info object counts as a failure and shows the prefix with an
                        // empty message.
                        if (transferBindRes.getInfo() == null || !"0".equals(transferBindRes.getInfo().getResult())) {
                            String errorInfo = transferBindRes.getInfo() != null ? transferBindRes.getInfo().getErrorinfo() : "";
                            Toast.makeText(activity, "操作失败：" + errorInfo, Toast.LENGTH_LONG).show();
                        } else {
                            // 绑定成功
                            Toast.makeText(activity.getApplicationContext(), "绑定成功，即将重启游戏 -_-", Toast.LENGTH_LONG).show();
                            // The app's own launch intent is wrapped in a one-shot PendingIntent
                            // so that the alarm below can start it again.
                            final Intent intent = activity.getPackageManager().getLaunchIntentForPackage(
                                    activity.getPackageName());
                            PendingIntent restartIntent = PendingIntent.getActivity(
                                    activity.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                            AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                            if (mgr != null) {
                                // RTC takes wall-clock time, which matches currentTimeMillis; the
                                // relaunch fires about 2000 ms from now.
                                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, restartIntent);
                            }

                            // After the same 2000 ms delay the activity is finished and the
                            // process is ended, so the scheduled alarm starts a fresh process.
                            new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
                                public void run() {
                                    activity.finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }, 2000);
                        }

                    }
                }, errorCallback));
    }

    public void startTransferActivity(Activity activity) {
        // Does nothing until loadTransferSetting has stored a display mode.
        if (TextUtils.isEmpty(display)) {
            return;
        }
        switch (display) {
            case "1":
                // Mode "1" opens the activity only when an operation type was set. It passes no
                // display extra, so a code request there loads the default page.
                if (!TextUtils.isEmpty(operationType)) {
                    Intent intent = new Intent(activity, AccountTransferActivity.class);
                    intent.setAction("com.kf.framework.account.transfer.clicked");
                    intent.putExtra("KEY_TRANSFER_OPERATION_TYPE", operationType);
                    activity.startActivity(intent);
                }
                break;
            case "2":
                // 无账号迁移逻辑
                break;
            case "3":
                // 未指定操作时默认申请转移码
                operationType = TextUtils.isEmpty(operationType) ? "GET_TRANSFER_CODE" : operationType;
                Intent intent = new Intent(activity, AccountTransferActivity.class);
                intent.setAction("com.kf.framework.account.transfer.clicked");
                intent.putExtra("KEY_TRANSFER_OPERATION_TYPE", operationType);
                intent.putExtra("KEY_TRANSFER_DISPLAY", display);
                activity.startActivity(intent);
                // 主动申请转移码操作直接销毁拉起的账号迁移和激活页面
                if ("GET_TRANSFER_CODE".equals(operationType)) {
                    // The activity finished here is the caller that started the transfer screen,
                    // not the screen itself.
                    activity.finish();
                }
                break;
        }
        // Both values are cleared for every mode, including unknown ones, so another call does
        // nothing until the setting is loaded and an operation type is set again.
        operationType = null;
        display = null;
    }

}
