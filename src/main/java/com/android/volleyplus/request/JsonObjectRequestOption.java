/*
 * Collects a POST's tag, url, body and listeners in a Builder, and create() turns them into a
 * Request. The option keeps the builder itself rather than a snapshot. Each create() therefore
 * reads the builder's fields as they are at that moment, and setters called after build() change
 * the Requests created later.
 */
package com.android.volleyplus.request;

import com.android.volleyplus.Request;
import com.android.volleyplus.Response;

import org.json.JSONObject;

/**
 * Options of a JSON POST request, set through the Builder; create() makes the Request.
 */
public class JsonObjectRequestOption {

	private final Builder builder;

	private JsonObjectRequestOption(Builder builder) {
		this.builder = builder;
	}

	@SuppressWarnings("unchecked")
	public Request create() {
		// The raw listener is passed on as an unchecked Listener<JSONObject>; a listener of
		// another type fails with ClassCastException only when a response is delivered.
		return new Request(builder.url, builder.tag, builder.jsonObject, builder.responseListener, builder.errorListener);
	}

	public static class Builder {
		private String tag;
		private String url;
		private JSONObject jsonObject;
		@SuppressWarnings("rawtypes")
		private Response.Listener responseListener;
		private Response.ErrorListener errorListener;

		/**
		 * Errors are categorised by the ErrorHandler that makes the error listener.
		 */
		public Builder setCategory(int category) {
			// The category is not stored and does not reach the Request.
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setJsonObject(JSONObject jsonObject) {
			this.jsonObject = jsonObject;
			return this;
		}

		@SuppressWarnings("rawtypes")
		public Builder setResponseListener(Response.Listener responseListener) {
			this.responseListener = responseListener;
			return this;
		}

		public Builder setErrorListener(Response.ErrorListener errorListener) {
			this.errorListener = errorListener;
			return this;
		}

		public JsonObjectRequestOption build() {
			return new JsonObjectRequestOption(this);
		}
	}
}
