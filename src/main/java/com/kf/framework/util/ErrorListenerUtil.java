/*
 * Builds an ErrorHandler with category 2 and the given callback, and returns the error listener it
 * makes.
 */
package com.kf.framework.util;

import com.android.volleyplus.Response;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;

public class ErrorListenerUtil {

	public static Response.ErrorListener createErrorListener(ErrorJobCallback callback) {
		return new ErrorHandler.Builder().setCategory(2).setErrorJobCallback(callback).build().getErrorListener();
	}
}
