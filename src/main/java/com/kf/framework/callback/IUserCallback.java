package com.kf.framework.callback;

import org.json.JSONObject;

/**
 * interface for userCallback
 */
public interface IUserCallback {
	/**
	 * The callback for user login successfully
	 * @param code
	 * @param msg
	 * @param response
	 */
    void onSuccess(int code, String msg, JSONObject response);

	/**
	 * The callback for user login failed
	 * @param code
	 * @param msg
	 */
    void onFail(int code, String msg);
}
