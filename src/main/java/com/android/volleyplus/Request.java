/*
 * Holds one POST's url, tag and body for KFNetwork, and routes its outcome to exactly one of two
 * listeners through deliverResponse or deliverError.
 */
package com.android.volleyplus;

import org.json.JSONObject;

/**
 * A JSON POST: its url, tag, body and the two listeners that get its outcome.
 */
public class Request {

	private final String url;
	private final String tag;
	private final JSONObject body;
	private final Response.Listener<JSONObject> listener;
	private final Response.ErrorListener errorListener;

	public Request(String url, String tag, JSONObject body, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		this.url = url;
		this.tag = tag;
		this.body = body;
		this.listener = listener;
		this.errorListener = errorListener;
	}

	public String getUrl() {
		return url;
	}

	public String getTag() {
		return tag;
	}

	public JSONObject getBody() {
		return body;
	}

	/**
	 * Runs the listener on the caller's thread; KFNetwork calls it on the main thread. A null
	 * listener throws here.
	 */
	public void deliverResponse(JSONObject response) {
		listener.onResponse(response);
	}

	public void deliverError(VolleyError error) {
		errorListener.onErrorResponse(error);
	}
}
