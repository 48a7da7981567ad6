package com.kf.framework.callback;

import java.util.HashMap;

/**
 * interface for payCallback
 */
public interface IPayCallback {

	/**
	 * The callback for pay successfully
	 * @param code
	 * @param result
	 * @param params
	 */
    void onSuccess(int code, String result, HashMap<String, Object> params);

	/**
	 * the callback for pay failed
	 * @param code
	 * @param errorInfo
	 * @param params
	 */
    void onFail(int code, String errorInfo, HashMap<String, Object> params);
}
