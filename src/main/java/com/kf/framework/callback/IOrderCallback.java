package com.kf.framework.callback;

import java.util.HashMap;

/**
 * interface for the orderCallback
 */
public interface IOrderCallback {
	/**
	 * The callback for get the order info successfully
	 * @param code
	 * @param orderInfo The details of the order info
	 */
    void getOrderSuccess(int code, HashMap<String, Object> orderInfo);

	/**
	 * The callback for get the order info failed
	 * @param code
	 * @param errorInfo
	 */
    void getOrderFail(int code, String errorInfo);
}
