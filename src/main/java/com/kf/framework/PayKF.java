/*
 * Implements IPay by handing payment to MatrixChannelAgent and order lookups to PayWrapper. Both
 * entry points log their parameters, then switch to the main thread and return a failure result
 * when the agent reports no login. Every outcome goes through payResult, which toasts the message
 * and forwards it to PayWrapper.onPayResult on the UI thread with this object as the adapter. The
 * order number, status and status message from the latest callbacks are kept in fields for the
 * getters, which PayCheckLooper relies on when polling.
 */
package com.kf.framework;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.kf.framework.callback.OrderInfoCallback;
import com.kf.framework.callback.PayCallback;
import com.kf.utils.KFLog;
import com.kf.utils.ToastBuilder;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayKF implements IPay {

    private static final String TAG = "PayKF";
    private Context mContext = null;
    private IPay mAdapter = null;
    private String orderNO;
    /**
     * Stays -1 until an order lookup parses a status; 0 is the value PayCheckLooper treats as
     * paid.
     */
    private int orderStatus = -1;
    private String orderStatusMessage;

    public PayKF(Context context) {
        // The cast means the context must be an Activity, otherwise construction throws
        // ClassCastException; pay and payResult rely on it.
        this.mContext = (Activity) context;
        this.mAdapter = this;
    }

    @Override
    public boolean isSupportFunction(String key) {
        // getMethods includes public methods inherited from Object, so a key such as toString also
        // returns true; a name matches regardless of overloads.
        Method[] methods = PayKF.class.getMethods();


        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            if (method.getName().equals(key)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void pay(final HashMap<String, Object> params) {

        // Formatting errors here, such as from a null map, are caught, so only the log line is
        // lost.
        try {
            StringBuilder paramsMap = new StringBuilder("");
            paramsMap.append("{");
            for (Map.Entry<String, Object> param : params.entrySet()) {
                paramsMap.append(param.getKey() + ":" + param.getValue() + " ");
            }
            paramsMap.append("}");

            KFLog.d("kf_framework", "pay invoked and passed params is " + paramsMap.toString());
        } catch (Exception e) {
            KFLog.d("kf_framework", "pay invoked params error!! ");
        }


        SDKPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!MatrixChannelAgent.getInstance().ismLogined()) {
                    payResult(PayWrapper.PAYRESULT_FAIL, "未登陆!");
                    return;
                }
                MatrixChannelAgent.getInstance().pay((Activity) mContext, params, new PayCallback() {
                    @Override
                    public void onSuccess(int status, String msg, HashMap<String, Object> params) {
                        // orderNO changes only when the callback parameters carry orderid;
                        // otherwise the previous order number stays.
                        if(params != null){
                            if(params.containsKey("orderid")){
                                orderNO = params.get("orderid").toString();
                            }
                        }
                        payResult(status, msg);
                    }

                    @Override
                    public void onFail(int status, String msg, HashMap<String, Object> params) {
                        if(params != null){
                            if(params.containsKey("orderid")){
                                orderNO = params.get("orderid").toString();
                            }
                        }
                        payResult(status, msg);
                    }
                });
            }
        });

    }

    @Override
    public void getOrderInfo(final HashMap<String, Object> params) {
        try {
            StringBuilder paramsMap = new StringBuilder("");
            paramsMap.append("{");
            for (Map.Entry<String, Object> param : params.entrySet()) {
                paramsMap.append(param.getKey() + ":" + param.getValue() + " ");
            }
            paramsMap.append("}");

            KFLog.d("kf_framework", "getOrderInfo invoked and passed params is " + paramsMap.toString());
        } catch (Exception e) {
            KFLog.d("kf_framework", "getOrderInfo invoked params error!! ");
        }


        SDKPluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!MatrixChannelAgent.getInstance().ismLogined()) {
                    payResult(PayWrapper.PAYRESULT_ORDER_INFO_FAIL, "未登陆!");
                    return;
                }
                PayWrapper.getOrderInfo(params, new OrderInfoCallback() {
                    @Override
                    public void success(int status, String msg, JSONObject object) {
                        try {
                            // Status and description come from the data object. If parsing fails
                            // the earlier values remain, and payResult still reports the status
                            // the callback gave.
                            orderStatus = object.getJSONObject("data").getInt("status");
                            orderStatusMessage = object.getJSONObject("data").getString("desc");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        payResult(status, msg);
                    }

                    @Override
                    public void fail(int status, String msg) {
                        payResult(status, msg);
                    }
                });
            }
        });

    }

    /**
     * 支付结果回调
     */
    public void payResult(final int status, final String msg) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast and the PayWrapper notification both run on the UI thread, in that
                // order.
                ToastBuilder.make(mContext, msg, Toast.LENGTH_SHORT);
                PayWrapper.onPayResult(mAdapter, status, msg);
            }
        });
    }


    @Override
    public String getOrderNo() {
        // null until a pay callback supplies orderid.
        return orderNO;
    }

    @Override
    public int getOrderStatus() {
        return orderStatus;
    }


    @Override
    public String getOrderStatusMessage() {
        return orderStatusMessage;
    }

}
