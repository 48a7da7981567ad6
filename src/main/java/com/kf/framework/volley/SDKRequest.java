/*
 * Builds a request body as a copy of the params plus the shared session and coordinates.
 */
package com.kf.framework.volley;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values that every request to the SDK's servers carries.
 */
public class SDKRequest {

	/** 临时用户session，由SessionResponseListener设置 */
	public static String SESSION;
	/** 定位坐标，由LocationService设置 */
	public static double lat;
	public static double lng;

	@SuppressWarnings("rawtypes")
	public static JSONObject makePostJSONData(HashMap params) {
		JSONObject json = new JSONObject(params);
		try {
			// These keys overwrite params of the same name. A null SESSION removes the session
			// key. A NaN or infinite lat throws, which skips both lat and lng.
			json.put("session", SESSION);
			json.put("lat", lat);
			json.put("lng", lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
