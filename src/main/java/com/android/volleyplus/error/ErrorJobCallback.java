/*
 * Receives the code and VolleyError after an ErrorHandler listener has classified a failure.
 */
package com.android.volleyplus.error;

import com.android.volleyplus.VolleyError;

public interface ErrorJobCallback {
	
	public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError);
	
}
