/*
 * Builds a POST Request with the given tag, url and listeners, whose body is the params plus the
 * shared session and location from SDKRequest.
 */
package com.kf.framework.volley;

import com.android.volleyplus.Request;
import com.android.volleyplus.Response;
import com.android.volleyplus.request.JsonObjectRequestOption;

import java.util.HashMap;

import org.json.JSONObject;

public class SDKRequestInstance {

	@SuppressWarnings("rawtypes")
	public static Request postReq(String tag, String url, HashMap params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		return new JsonObjectRequestOption.Builder().setTag(tag).setUrl(url)
				.setJsonObject(SDKRequest.makePostJSONData(params)).setResponseListener(listener)
				.setErrorListener(errorListener).build().create();
	}
}
