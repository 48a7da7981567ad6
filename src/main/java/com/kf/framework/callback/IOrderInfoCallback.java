package com.kf.framework.callback;

import org.json.JSONObject;

/**
 * interface for the orderInfoCallback
 */
public interface IOrderInfoCallback {
    /**
     * The callback for get the order info successfully
     * @param code
     * @param result The string of the result
     * @param data The data of the result
     */
    void success(int code, String result, JSONObject data);

    /**
     * The callback for get the order info failed
     * @param code
     * @param errorInfo
     */
    void fail(int code, String errorInfo);
}
