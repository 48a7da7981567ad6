/*
 * Turns a Volley request failure into a numeric code and passes it to an ErrorJobCallback,
 * sometimes showing a toast first. A Builder collects the context, category and callback.
 * getErrorListener then returns the toast-showing listener for category 1 or the silent one for
 * category 2. Both listeners classify errors the same way: 0 by default, 1 for NoConnectionError,
 * 2 for ServerError and 3 for TimeoutError. getErrorMessage turns such a code, plus the error's
 * message, back into text for logging.
 */
package com.android.volleyplus.error;

import android.content.Context;
import android.widget.Toast;

import com.android.volleyplus.NoConnectionError;
import com.android.volleyplus.Response;
import com.android.volleyplus.ServerError;
import com.android.volleyplus.TimeoutError;
import com.android.volleyplus.VolleyError;
import com.kf.utils.ToastBuilder;

public final class ErrorHandler {

	private final Context context;
	private final String noConnectionMessage;
	private final String timeoutMessage;
	private final String serverErrorMessage;
	private final String networkErrorMessage;
	private final int category;
	private final ErrorJobCallback callback;

	/**
	 * Holds the listener made by the last getErrorListener call. It stays null when the category
	 * is neither 1 nor 2, because that branch assigns nothing.
	 */
	private Response.ErrorListener errorListener;

	private ErrorHandler(Builder builder) {
		this.context = builder.context;
		this.category = builder.category;
		this.callback = builder.callback;

		this.networkErrorMessage = builder.networkErrorMessage;
		this.timeoutMessage = builder.timeoutMessage;
		this.serverErrorMessage = builder.serverErrorMessage;
		this.noConnectionMessage = builder.noConnectionMessage;
	}

	/**
	 * 專案例外預設值，包含Toast 方式處理.
	 */
	private Response.ErrorListener createDefaultErrorListener() {

		// A missing context or callback is only reported as a stack trace and the listener is
		// still built. A null callback just skips the final callErrorJob call.
		if (null == context) new Throwable("Your params set error at context").printStackTrace();
		if (null == callback) new Throwable("Your params set error at error call back").printStackTrace();

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				int errorCode = 0;
				// Codes 2 and 3 are chosen only when the error has no message, and code 1 only
				// when it has one. For example, a NoConnectionError with a null message takes this
				// branch and ends as code 0.
				if (null == error.getMessage()) {
					ToastBuilder.make(context,networkErrorMessage, Toast.LENGTH_LONG);
					if (error instanceof TimeoutError) {
						errorCode = 3;
					}
					if (error instanceof ServerError) {
						errorCode = 2;
						ToastBuilder.make(context,serverErrorMessage, Toast.LENGTH_LONG);
					}
				} else if (error instanceof NoConnectionError) {
					errorCode = 1;
					ToastBuilder.make(context,noConnectionMessage, Toast.LENGTH_LONG);
				}

				// This listener always passes false as isDefaultJob.
				if (null != callback)
					callback.callErrorJob(false, errorCode, error);
			}
		};
	}

	/**
	 * 專案例外預設值，完全不進行任何Toast 等等....之類的事情.
	 */
	private Response.ErrorListener createSilentErrorListener() {

		if (null == callback) new Throwable("Your params set error at error call back").printStackTrace();

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				int errorCode = 0;

				// Same classification as the default listener, with no toasts; the context is
				// never read here.
				if (null == error.getMessage()) {
					if (error instanceof TimeoutError) {
						errorCode = 3;
					}
					if (error instanceof ServerError) {
						errorCode = 2;
					}
				} else if (error instanceof NoConnectionError) {
					errorCode = 1;
				}
				if (null != callback)
					callback.callErrorJob(false, errorCode, error);
			}
		};
	}

	/**
	 * Maps a listener code to a label and appends the error's own message when there is one. For
	 * example, code 1 with message "reset" gives " no connection error reset". Codes outside 0 to
	 * 3 get the default label.
	 */
	public static String getErrorMessage(int code, VolleyError e) {
		String message;
		switch (code) {
			case 0:
				message = " You have an error of Network ";
				break;
			case 1:
				message = " no connection error ";
				break;
			case 2:
				message = " http server error 400~417 ";
				break;
			case 3:
				message = " http 500~505 ";
				break;
			default:
				message = " other http error ";
				break;
		}

		if (null != e) {
			if (null != e.getMessage())
				message = message + e.getMessage();
		}
		return message;
	}

	/**
	 * Builds a new listener on every call. Because category is final, any value other than 1 or 2
	 * prints a stack trace and returns null every time.
	 */
	public Response.ErrorListener getErrorListener() {
		switch (category) {
			default:
				new Throwable("Your category set error").printStackTrace();
				break;
			case 1:
				this.errorListener = createDefaultErrorListener();
				break;
			case 2:
				this.errorListener = createSilentErrorListener();
				break;
		}
		return this.errorListener;
	}

	public static class Builder {
		private Context context = null;
		private String networkErrorMessage = "请检查您的网络";
		private String timeoutMessage = "网络请求超时";
		private String serverErrorMessage = "服务器错误，请联系客服";
		private String noConnectionMessage = "没有网络连接";

		/**
		 * The default of 0 is neither 1 nor 2, so setCategory must be called before
		 * getErrorListener can return a listener.
		 */
		private int category = 0;
		private ErrorJobCallback callback = null;

		// ErrorTypeCategory
		public Builder setCategory(int category) {
			this.category = category;
			return this;
		}

		public Builder setErrorJobCallback(ErrorJobCallback callback) {
			this.callback = callback;
			return this;
		}

		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		public ErrorHandler build() {
			return new ErrorHandler(this);
		}
	}


}
