package com.kf.framework.callback;

/**
 * interface for the init callback
 */

public interface IInitCallback {
	/**
	 * The callback for success with initialization
	 * @param code
	 * @param msg
	 */
    void onSuccess(int code, String msg);

	/**
	 * The callback for fail with the initialization
	 * @param code
	 * @param msg
	 */
    void onFail(int code, String msg);
}
