/*
 * Lets callers report a payment result by Android string resource id or without a params map.
 * Every overload ends in one of the two abstract three-argument methods. Resource ids are turned
 * into text through the application context from KFHelper.
 */
package com.kf.framework.callback;

import com.kf.framework.KFHelper;

import java.util.HashMap;

//implements IPayCallback
public abstract class PayCallback implements IPayCallback {
    public PayCallback() {
    }

    /**
     * Hands off to the resource-id overload with null params, so implementers get a null map
     * rather than an empty one.
     */
    @Deprecated
    public void onSuccess(int code, int stringId) {
        this.onSuccess(code, stringId, null);
    }

    @Deprecated
    public void onSuccess(int code, String result) {
        this.onSuccess(code, result, null);
    }

    public void onSuccess(int code, int stringId, HashMap<String, Object> params) {
        this.onSuccess(code, KFHelper.getAppContext().getResources().getString(stringId), params);
    }

    @Deprecated
    public void onFail(int code, int stringId) {
        this.onFail(code, KFHelper.getAppContext().getResources().getString(stringId), null);
    }

    @Deprecated
    public void onFail(int code, String errorInfo) {
        this.onFail(code, errorInfo, null);
    }

    public void onFail(int code, int stringId, HashMap<String, Object> params) {
        this.onFail(code, KFHelper.getAppContext().getResources().getString(stringId), params);
    }
}
