/*
 * A pass-through activity run from a wake-link notification. It cancels the notification, opens
 * the target, reports the click through WakeLinkManager, and finishes at once. The intent extras
 * carry the link id, package, URI and a type string. Type "1" launches an app unless it is already
 * running, "2" opens a deep link only if some app can handle it, and "3" opens a web URI. Any
 * other action only cancels the notification and finishes.
 */
package com.milenor.wake;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.milenor.utils.app.AppRunningChecker;

/**
 * 待唤醒列表 唤醒的Activity
 */
public class WakeLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent targetIntent = getIntent();
        Log.i("kf_framework", "Wake Link Activity onCreate ------------ " + targetIntent);
        String action = targetIntent.getAction();
        // cancel notification
        int targetNotifyId = targetIntent.getIntExtra("KEY_WAKE_NOTIFY_ID", -1);
        // -1 is the default when the extra is missing, and then nothing is cancelled.
        if (targetNotifyId != -1) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancel(targetNotifyId);
            }
        }

        // The clicked and canceled actions take the same path, so both open the target.
        if ("com.kf.framework.wake.link.clicked".equals(action) || "com.kf.framework.wake.link.canceled".equals(action)) {
            String id = targetIntent.getStringExtra("KEY_WAKE_LINK_ID");
            String name = targetIntent.getStringExtra("KEY_WAKE_LINK_PACKAGE");
            String deepLink = targetIntent.getStringExtra("KEY_WAKE_LINK_URI");
            String type = targetIntent.getStringExtra("KEY_WAKE_LINK_TYPE");
            // A type value outside "1" to "3" matches no case, and nothing is launched.
            switch (type) {
                case "1" :
                    // App
                    if (!AppRunningChecker.isAppRunning(WakeLinkActivity.this, name)) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(name);
                        if (launchIntent == null) {
                            // uninstalled, or no launcher activity
                            break;
                        }
                        // Needed because the target is started as a separate app in its own task.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(launchIntent);
                        // click report
                        WakeLinkManager.getInstance().reportWakeDetail(this, id);
                    } else {
                        Log.i("kf_framework", "App with package name : " + name + " already running no need to wake up------------ ");
                    }
                    break;
                case "2" :
                    // Deep Link
                    Uri deepUri = Uri.parse(deepLink);
                    Intent deepIntent = new Intent(Intent.ACTION_VIEW, deepUri);
                    // A handler is checked first, since startActivity throws
                    // ActivityNotFoundException when no app can open the URI.
                    if (deepIntent.resolveActivity(getPackageManager()) == null) {
                        // no installed app opens the link
                        break;
                    }
                    deepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(deepIntent);
                    // click report
                    WakeLinkManager.getInstance().reportWakeDetail(this, id);
                    break;
                case "3" :
                    // Web
                    Uri webUri = Uri.parse(deepLink);
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(webIntent);
                    // click report
                    WakeLinkManager.getInstance().reportWakeDetail(this, id);
                    break;
            }
        }
        // Runs on every path, including the early breaks, so this activity never stays on screen.
        finish();
    }
}
