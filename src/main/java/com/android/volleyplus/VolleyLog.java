/*
 * Global switch that KFNetwork reads before logging.
 */
package com.android.volleyplus;

public class VolleyLog {

	/**
	 * Logs each request and its answer while true.
	 */
	public static boolean DEBUG = true;
}
