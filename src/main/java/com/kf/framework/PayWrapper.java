/*
 * Sends order-related POST requests through KFNetwork and reports payment outcomes. getOrderId,
 * getOrderInfo and simulatePay each build a request with SDKRequestInstance.postReq and pass the
 * reply to a response class that holds the caller's callback. onPayResult sends one result to two
 * places: first to the Java listener held by MILENORPay, then to native code through InvokeNative.
 * The PAYRESULT_ codes are the ret values that travel along these paths.
 */
package com.kf.framework;

import android.util.Base64;

import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.callback.OrderCallback;
import com.kf.framework.callback.OrderInfoCallback;
import com.kf.framework.callback.PayCallback;
import com.kf.framework.java.MILENORPay;
import com.kf.framework.response.GetOrderIdResponse;
import com.kf.framework.response.GetOrderInfoResponse;
import com.kf.framework.response.SimulatePayResponseListener;
import com.kf.framework.util.ErrorListenerUtil;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;

import java.util.HashMap;

public class PayWrapper {
    private static final String TAG = "PayWrapper";
    
    /**
     * Result codes passed as ret to the callbacks; for example, simulatePay reports a transport
     * failure as PAYRESULT_FAIL.
     */
    public static final int PAYRESULT_SUCCESS = 0;
    public static final int PAYRESULT_FAIL = 1;
    public static final int PAYRESULT_CANCEL = 2;
    public static final int PAYRESULT_NETWORK_ERROR = 3;
    public static final int PAYRESULT_PRODUCTIONINFOR_INCOMPLETE = 4;
    public static final int PAYRESULT_INIT_SUCCESS = 5;
    public static final int PAYRESULT_INIT_FAIL = 6;
    public static final int PAYRESULT_NOW_PAYING = 7; 
    public static final int PAYRESULT_RECHARGE_SUCCESS = 8;
    public static final int PAYRESULT_ORDERNO_SUCCESS = 9;
    public static final int PAYRESULT_ORDERNO_FAIL = 10;
    public static final int PAYRESULT_ORDER_INFO_FAIL = 11;
    public static final int PAYRESULT_ORDER_INFO_SUCCESS = 12;
    public static final int PAYRESULT_PAYEXTENSION = 30000;

    /**
     * Posts a copy of hashMap, so the caller's map is not changed. The original map, with every
     * field, goes to GetOrderIdResponse.
     */
    public static void getOrderId(final HashMap<String, Object> hashMap, final OrderCallback orderCallback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(hashMap);
        // String.valueOf turns a missing key into the text null, and that text is then encoded.
        // Android's Base64.DEFAULT output ends with a newline, and the server receives that
        // newline as part of the value.
        params.put("order_no", new String(Base64.encode(String.valueOf(params.get("order_no")).getBytes(), Base64.DEFAULT)));
        params.put("gameextend", new String(Base64.encode(String.valueOf(params.get("gameextend")).getBytes(), Base64.DEFAULT)));
        // These display fields are dropped only from the request body; the response handler still
        // sees them through hashMap.
        params.remove("coinname");
        params.remove("rate");
        params.remove("roleId");
        params.remove("roleName");
        params.remove("roleLevel");
        params.remove("product_name");
        params.remove("servername");
        // The error job body is empty, so this method adds no failure callback of its own.
        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", "http://z.sdkservice.example/order/submit/", params, new GetOrderIdResponse(hashMap, orderCallback), ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
            @Override
            public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
            }
        })));
    }

    public static void getOrderInfo(HashMap<String, Object> params, final OrderInfoCallback orderInfoCallback) {
        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", "http://z.sdkservice.example/order/result", params, new GetOrderInfoResponse(orderInfoCallback), ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
            @Override
            public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
            }

       })));
    }

    /**
     * Unlike the other two requests, a transport failure here reaches payCallback.onFail with
     * PAYRESULT_FAIL and a fixed message.
     */
    public static void simulatePay(HashMap<String, Object> params, final PayCallback payCallback) {
        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", "http://z.sdkservice.example/order/simulate", params, new SimulatePayResponseListener(params, payCallback), ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
            @Override
            public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
                payCallback.onFail(PayWrapper.PAYRESULT_FAIL, "支付失败:网络异常", null);
            }
        })));
    }
    
    /**
     * The listener is skipped when none is set, but the native call always runs. The adapter's
     * class name is put in slash form, e.g. a.b.PayX becomes a/b/PayX, the reverse of the
     * conversion in SDKPluginWrapper.initPlugin.
     */
    public static void onPayResult(IPay iAdapter, int ret, String msg) {
        if (MILENORPay.getInstance().getListener() != null) {
            MILENORPay.getInstance().getListener().onCallBack(ret, msg);
        }        
        InvokeNative.nativePayCallBack(iAdapter.getClass().getName().replace(".", "/"), ret, msg);
    }
}
