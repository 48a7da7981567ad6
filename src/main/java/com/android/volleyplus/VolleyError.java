/*
 * Base of the network errors; the message may be absent.
 */
package com.android.volleyplus;

@SuppressWarnings("serial")
public class VolleyError extends Exception {

	public VolleyError() {
	}

	public VolleyError(String message) {
		super(message);
	}
}
