/*
 * Sends each Request as a JSON POST on a pool thread and hands the parsed answer or an error to
 * the Request on the main looper. addRequest queues the job; post does the HTTP exchange and
 * throws on failure. addRequest maps whatever was thrown to a VolleyError subtype, then posts a
 * single delivery. init must run before the first request completes, because every delivery goes
 * through mainHandler.
 */
package com.kf.framework.util;

import android.content.Context;
import android.os.Handler;

import com.android.volleyplus.NoConnectionError;
import com.android.volleyplus.Request;
import com.android.volleyplus.ServerError;
import com.android.volleyplus.TimeoutError;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.VolleyLog;
import com.kf.utils.KFLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Runs each request off the main thread and delivers its outcome on the main thread.
 */
public class KFNetwork {

	/**
	 * Used both for connecting and for each read wait.
	 */
	private static final int TIMEOUT_MS = 10000;
	/**
	 * Four threads: a fifth request waits until one finishes, so answers may arrive out of order.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(4);
	private static Handler mainHandler;

	public static void init(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public static void addRequest(final Request request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject response = null;
				VolleyError error = null;
				try {
					response = post(request);
				} catch (SocketTimeoutException e) {
					error = new TimeoutError();
				} catch (UnknownHostException e) {
					error = new NoConnectionError(e);
				} catch (ConnectException e) {
					error = new NoConnectionError(e);
				} catch (VolleyError e) {
					error = e;
				} catch (Exception e) {
					// Anything else, such as a JSONException for a body that is not a JSON object,
					// becomes a plain VolleyError carrying its toString.
					error = new VolleyError(e.toString());
				}
				final JSONObject answer = response;
				final VolleyError failure = error;
				// Exactly one of deliverResponse and deliverError runs, on the main thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							request.deliverResponse(answer);
						} else {
							request.deliverError(failure);
						}
					}
				});
			}
		});
	}

	private static JSONObject post(Request request) throws Exception {
		if (VolleyLog.DEBUG) {
			KFLog.d("kf_network", request.getTag() + " POST " + request.getUrl() + " " + request.getBody());
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try {
			OutputStream out = conn.getOutputStream();
			// A null body is sent as the text null.
			out.write(String.valueOf(request.getBody()).getBytes("UTF-8"));
			out.close();
			// A status of 400 or more, e.g. 404 or 500, ends the exchange here before the body is
			// read.
			if (conn.getResponseCode() >= 400) {
				throw new ServerError();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			String text = bytes.toString("UTF-8");
			if (VolleyLog.DEBUG) {
				KFLog.d("kf_network", request.getUrl() + " -> " + text);
			}
			return new JSONObject(text);
		} finally {
			// Runs on success and on every throw.
			conn.disconnect();
		}
	}
}
