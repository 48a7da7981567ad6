/*
 * Handles message 257 by asking the SplashKFActivity it was built with to reset its click count.
 * The activity is held weakly, so a message that arrives after the activity is collected does
 * nothing.
 */
package com.milenor.account;

import android.os.Handler;
import android.os.Message;

import com.milenor.wake.SplashKFActivity;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * 描述:SplashKFActivity 的消息处理
 * <p/>
 */
public class SplashHandler extends Handler {
    private WeakReference<SplashKFActivity> activityRef;

    public SplashHandler(SplashKFActivity splashKFActivity) {
        activityRef = new WeakReference<SplashKFActivity>(splashKFActivity);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 257) {
            SplashKFActivity activity = activityRef.get();
            if (activity != null) {
                activity.resetClickCount();
            }
        }
    }

}
