package com.kf.framework.callback;

import org.json.JSONObject;

/**
 * Interface for verifyUserCallback
 */
public interface VerifyUserCallback {
	/**
	 * The callback for verify user success
	 * @param guid
	 * @param requestParams
	 */
	void onResponse(JSONObject guid, JSONObject requestParams);
}
