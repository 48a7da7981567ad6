/*
 * Error for a connect or read timeout.
 */
package com.android.volleyplus;

@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
}
