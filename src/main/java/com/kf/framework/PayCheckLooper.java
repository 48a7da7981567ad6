/*
 * Polls the order status on a timer after a payment. It reports success through the callback and
 * stops as soon as the status reads 0. Every other tick reports still paying, and failure is
 * reported once the whole period runs out.
 */
package com.kf.framework;

import android.app.Activity;

import com.kf.framework.callback.PayCallback;
import com.kf.framework.java.MILENORPay;
import com.kf.framework.util.CountDownTimerBase;

import java.util.HashMap;

/**
 * 支付结果查询
 */
public class PayCheckLooper extends CountDownTimerBase {

    /**
     * Five minutes in total with a poll every 20 seconds, 300000 / 20000 = 15 intervals; the
     * second constructor lets callers choose both values.
     */
    private static final long TOTAL_FUTURE = 300000;
    private static final long COUNTDOWN_INTERVAL = 20000;

    private HashMap<String, Object> params;
    private final PayCallback payCallback;
    private final HashMap<String, Object> payParams;

    public PayCheckLooper(Activity activity, PayCallback payCallback, String orderId, HashMap<String, Object>
            payParams_) {
        super(activity, TOTAL_FUTURE, COUNTDOWN_INTERVAL);
        this.payCallback = payCallback;
        this.payParams = payParams_;

        params = new HashMap<String, Object>();
        // The query map carries only the order id, under the key orderid; payParams is passed back
        // to the callback unchanged.
        params.put("orderid", orderId);
    }

    public PayCheckLooper(Activity activity, long millisInFuture, long countdownInterval, PayCallback payCallback,
                          String orderId, HashMap<String, Object> payParams_) {
        super(activity, millisInFuture, countdownInterval);
        this.payCallback = payCallback;
        this.payParams = payParams_;

        params = new HashMap<String, Object>();
        params.put("orderid", orderId);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        MILENORPay.getInstance().getOrderInfo(params);
        // A status of 0 means paid; any other value is reported as still paying.
        if (MILENORPay.getInstance().getOrderStatus() == 0) {
            //支付成功
            payCallback.onSuccess(PayWrapper.PAYRESULT_SUCCESS, "支付成功", payParams);
            this.cancel();
        } else {
            //支付中
            payCallback.onFail(PayWrapper.PAYRESULT_NOW_PAYING, "支付中", payParams);
        }
    }

    @Override
    public void onFinish() {
        //最终失败
        payCallback.onFail(PayWrapper.PAYRESULT_FAIL, "支付失败或者取消，请服务器检查支付结果", payParams);
    }

}
