/*
 * Wraps a platform CountDownTimer built in the constructor and forwards its onTick and onFinish to
 * the subclass; start and cancel pass straight through to it.
 */
package com.kf.framework.util;

import android.app.Activity;
import android.os.CountDownTimer;

/**
 * A countdown on android.os.CountDownTimer: create it on a thread with a Looper, the main thread as a rule.
 */
public abstract class CountDownTimerBase {

	private final CountDownTimer timer;

	public CountDownTimerBase(Activity activity, long millisInFuture, long countDownInterval) {
		timer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Receives the time left in milliseconds.
				CountDownTimerBase.this.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				CountDownTimerBase.this.onFinish();
			}
		};
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public void start() {
		timer.start();
	}

	public void cancel() {
		timer.cancel();
	}
}
