/*
 * Error for a connection that could not be made.
 */
package com.android.volleyplus;

/**
 * The connection could not be made; the message is the cause's.
 */
@SuppressWarnings("serial")
public class NoConnectionError extends VolleyError {

	public NoConnectionError(Throwable cause) {
		// Only the message is kept; the cause is not chained, so its stack trace is lost.
		super(cause.getMessage());
	}
}
