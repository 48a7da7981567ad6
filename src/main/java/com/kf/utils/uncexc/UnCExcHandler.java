/*
 * Crash handler that persists the stack trace through LogText, then runs the optional job and ends
 * the process.
 */
package com.kf.utils.uncexc;

import android.content.Context;
import android.util.Log;

import com.kf.framework.KFHelper;
import com.kf.utils.LogText;

/**
 * Stores the stack trace of an uncaught exception as the crash log, runs the custom job, then
 * ends the process.
 */
public class UnCExcHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final UnCExcCustomJob customJob;

	public UnCExcHandler(Context context) {
		this(context, null);
	}

	public UnCExcHandler(Context context, UnCExcCustomJob customJob) {
		this.context = context;
		this.customJob = customJob;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The trace is saved first and synchronously, so it is kept even if the custom job throws.
		LogText.saveLog(context, Log.getStackTraceString(ex));
		if (customJob != null) {
			customJob.customJob(ex);
		}
		KFHelper.killAppProcess();
	}
}
