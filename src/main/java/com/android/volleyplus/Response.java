/*
 * Groups the two callback interfaces that a Request delivers to.
 */
package com.android.volleyplus;

/**
 * Callbacks of a request: the parsed answer or the error.
 */
public class Response {

	public interface Listener<T> {
		public void onResponse(T response);
	}

	public interface ErrorListener {
		public void onErrorResponse(VolleyError error);
	}
}
