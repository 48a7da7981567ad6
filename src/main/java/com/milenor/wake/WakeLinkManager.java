/*
 * Fetches a list of wake links from a remote service, picks at most one for this device, and later
 * shows it as a custom notification whose click or dismissal opens WakeLinkActivity. The expected
 * order is initDeepLink, whose network response runs selectWakeLink to set the shared wakeLink
 * field and cache its icon; then showWakeLink, which builds the notification from that field. A
 * link of type "3" wins outright, then a type "2" link whose package AppRunningChecker reports as
 * running; type "1" links also need usage statistics showing the app unused for its configured
 * days. reportWakeDetail sends a selected link id back and then finishes the Activity kept from
 * initDeepLink.
 */
package com.milenor.wake;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.volleyplus.Response;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.java.MILENOR;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;
import com.kf.utils.DeviceIDFactory;
import com.kf.utils.KFLog;
import com.milenor.model.IconCache;
import com.milenor.utils.app.AppRunningChecker;
import com.milenor.wake.DeepLinkResponse.WakeLink;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class WakeLinkManager {

    /**
     * Lazily created singleton shared by every caller of getInstance.
     */
    private static WakeLinkManager instance;

    /**
     * The link chosen by selectWakeLink and read by showWakeLink and postWakeNotification; null
     * means nothing to show.
     */
    private DeepLinkResponse.WakeLink wakeLink;

    /**
     * Set after the first initDeepLink enqueues its request, whether or not that request succeeds,
     * so the fetch is never repeated for this instance.
     */
    private boolean initialized = false;

    /**
     * Identifier sent as user_identity; filled by initDeepLink or, if still empty, by
     * reportWakeDetail.
     */
    private String deviceId;

    /**
     * Weak so the Activity can still be collected; reportWakeDetail finishes it on success and
     * clears the reference.
     */
    private WeakReference<Activity> activityRef;

    /**
     * Runs once per instance: turns on AppRunningChecker, which selectWakeLink later queries, and
     * touches the MILENOR singleton.
     */
    private WakeLinkManager() {
        AppRunningChecker.setEnabled(true);
        MILENOR.getInstance();
    }

    /**
     * The null check runs outside the lock, and the lock body creates an instance without checking
     * again.
     */
    public static WakeLinkManager getInstance() {
        if (instance == null) {
            synchronized (WakeLinkManager.class) {
                instance = new WakeLinkManager();
            }
        }
        return instance;
    }

    public void initDeepLink(final Activity activity) {

        // Later calls do not fetch again; they drop any selected link, so a later showWakeLink
        // posts nothing.
        if (initialized) {
            wakeLink = null;
            return;
        }

        activityRef = new WeakReference<>(activity);
        deviceId = getDeviceId(activity);
        KFLog.e("kf_framework", "IMEI-----------------:" + deviceId);
        MILENOR.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        // The request carries only the device identifier; the server decides which links to
        // return.
        params.put("user_identity", deviceId);
        Response.ErrorListener errorListener = new ErrorHandler.Builder()
                .setCategory(2)
                .setContext(activity.getApplication())
                .setErrorJobCallback(new ErrorJobCallback() {
                    @Override
                    public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
                        String errorMsg = ErrorHandler.getErrorMessage(errorType, volleyError);
                        KFLog.e("kf_framework", "Init deep link error:" + errorMsg);
                    }
                })
                .build()
                .getErrorListener();

        // The request is asynchronous, so wakeLink stays null until onResponse runs
        // selectWakeLink; showWakeLink called before then does nothing.
        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String",
                "https://z.sdkhost.example/awaken/getawakenarticle",
                params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject == null) return;
                        KFLog.d("kf_framework", "Get deep link Res:" + jsonObject.toString());
                        DeepLinkResponse response = new DeepLinkResponse(jsonObject);
                        List<WakeLink> wakes = response.getWakeLinks();
                        // A response with no links leaves wakeLink unchanged and caches no icon.
                        if (null != wakes && !wakes.isEmpty()) {
                            selectWakeLink(activity, wakes);
                        }
                    }
                }, errorListener));
        initialized = true;
    }


    /**
     * Works without a prior initDeepLink: it fetches the device identifier itself when none is
     * stored yet.
     */
    public void reportWakeDetail(Context context, String awakenId) {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getDeviceId(context);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_identity", deviceId);
        params.put("id", awakenId);
        Response.ErrorListener errorListener = new ErrorHandler.Builder()
                .setCategory(2)
                .setContext(context.getApplicationContext())
                .setErrorJobCallback(new ErrorJobCallback() {
                    @Override
                    public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
                        String errorMsg = ErrorHandler.getErrorMessage(errorType, volleyError);
                        KFLog.e("kf_framework", "Init deep link error:" + errorMsg);
                    }
                })
                .build()
                .getErrorListener();

        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String",
                "https://z.sdkhost.example/awaken/addawakendetail",
                params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Success finishes the Activity remembered by initDeepLink; a failure only
                        // logs, leaving that Activity open.
                        KFLog.e("kf_framework", "Update Wake Link res :" + jsonObject.toString());
                        if (activityRef != null) {
                            Activity activity = activityRef.get();
                            if (activity != null) {
                                activity.finish();
                            }
                            activityRef.clear();
                            activityRef = null;
                        }
                    }
                }, errorListener));
    }

    /**
     * Checks against this process's own pid and uid, so it reports only what the current app was
     * granted.
     */
    private boolean hasPermission(Context context, String permission) {
        boolean res = false;
        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }
        return res;
    }

    /**
     * True once selectWakeLink has opened the usage access settings because no usage statistics
     * were returned.
     */
    private boolean usageAccessPrompted;

    public boolean isUsageAccessPrompted() {
        return usageAccessPrompted;
    }

    /**
     * Posts only when a link was selected; the icon comes from the "wake-icons" cache that
     * selectWakeLink filled for the same package.
     */
    public void showWakeLink(Context context) {
        if (wakeLink != null) {
            KFLog.d("kf_framework", "Deal wake link = " + wakeLink.toString());
            postWakeNotification(context, IconCache.loadIcon(context, wakeLink.getPackageName(), "wake-icons"));
        }
    }

    /**
     * The first link of type "3", or of type "2" whose package is running, ends the scan and is
     * used without checking usage. Running type "1" links are kept as candidates, and deliverDays
     * becomes the largest of their days values, which sets the usage query window.
     */
    private void selectWakeLink(Activity context, List<WakeLink> wakes) {
        KFLog.d("kf_framework", "check Link Data  -------------- " + "list size  : " + wakes.size());
        try {

            // Example: running type "1" links with days "3" and "7" make deliverDays 7; with no
            // such link it stays 0 and becomes 1 below.
            int deliverDays = 0;
            List<WakeLink> usageType = new ArrayList<>();
            boolean deliver = false;
            for (WakeLink wake : wakes) {
                if ("3".equals(wake.getType())) {
                    wakeLink = wake;
                    deliver = true;
                    break;
                }

                if ("2".equals(wake.getType()) && AppRunningChecker.isAppRunning(context, wake.getPackageName())) {
                    wakeLink = wake;
                    KFLog.d("kf_framework", "Find one package match App -------------- WakeLink : " + wake.toString());

                    deliver = true;
                    break;
                }

                if ("1".equals(wake.getType()) && AppRunningChecker.isAppRunning(context, wake.getPackageName())) {
                    usageType.add(wake);
                    // A days value that is not an integer throws NumberFormatException; the catch
                    // ends selection, yet the finally block still caches the icon of any link
                    // already chosen.
                    int compareDays = Integer.parseInt(wake.getDays());
                    deliverDays = deliverDays < compareDays ? compareDays : deliverDays;
                }
            }

            if (deliverDays == 0) {//默认最短为一天
                deliverDays = 1;
            }

            // Usage statistics are consulted only when no type "2" or "3" link matched and at
            // least one type "1" candidate exists; the usage stats service needs API 21.
            if (!deliver && !usageType.isEmpty()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }

                UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

                if (null == usage) return;

                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                long endTime = calendar.getTimeInMillis();
                calendar = Calendar.getInstance(Locale.getDefault());
                calendar.add(Calendar.DAY_OF_YEAR, -deliverDays);
                long beginTime = calendar.getTimeInMillis();
                // Covers the last deliverDays days, so it spans the longest window any candidate
                // needs.
                List<UsageStats> usageList = usage.queryUsageStats(UsageStatsManager.INTERVAL_YEARLY, beginTime, endTime);
                // An empty result, which is what the platform returns without usage access, sends
                // the user to the usage access settings screen and stops selection.
                if (null == usageList || usageList.isEmpty()) {
                    context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    Toast.makeText(context, "请在列表中找到当前游戏并授予权限", Toast.LENGTH_LONG).show();
                    usageAccessPrompted = true;
                    return;
                }

                KFLog.d("kf_framework", "usageStatsList size --------------" + usageList.size());
                for (WakeLink wl : usageType) {
                    for (UsageStats usageStats : usageList) {
                        if (usageStats.getPackageName().equals(wl.getPackageName())) {
                            KFLog.d("kf_framework", "Find one package match App -------------- WakeLink : " + wl.toString());
                            long usedTime = usageStats.getLastTimeUsed();
                            // Each candidate is measured against its own days value, not the
                            // widened query window. Example: days "3" with the app last used five
                            // days ago passes, since that time is at or before now minus three
                            // days.
                            int wlDeliverDays = Integer.parseInt(wl.getDays());
                            calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_YEAR, -wlDeliverDays);
                            if (usedTime <= calendar.getTimeInMillis()) {//超过设定天数未使用才唤醒
                                wakeLink = wl;
                                // Leaves only the inner loop, so a later candidate that also
                                // qualifies replaces this one and the last match wins.
                                break;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Runs after success, early return or exception, so whichever link ended up selected
            // has its icon fetched before showWakeLink needs it.
            if (wakeLink != null) {
                IconCache.cacheIcon(context, wakeLink.getPackageName(), wakeLink.getIconUrl());
            }
        }

    }

    /**
     * Uses the telephony identifier only when READ_PHONE_STATE is granted and the service exists;
     * a denied call is caught, and a null or empty result falls back to DeviceIDFactory.getUUID.
     */
    private String getDeviceId(Context context) {
        String imei = null;
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                    && manager != null) {
                imei = manager.getDeviceId();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return (imei == null || TextUtils.isEmpty(imei)) ? DeviceIDFactory.getUUID(context) : imei;
    }

    /**
     * Dereferences wakeLink throughout, so callers must have checked it is non-null as
     * showWakeLink does.
     */
    private void postWakeNotification(Context context, Bitmap icon) {
        Notification notification;
        // Seconds since the epoch cast to int; it is both the notification id and the
        // KEY_WAKE_NOTIFY_ID extra, so the receiving Activity can tell which notification fired.
        int notificationId = (int) (System.currentTimeMillis() / 1000);
        Intent intentClicked = new Intent(context, WakeLinkActivity.class);
        intentClicked.setAction("com.kf.framework.wake.link.clicked");
        intentClicked.putExtra("KEY_WAKE_LINK_URI", wakeLink.getUri());
        intentClicked.putExtra("KEY_WAKE_NOTIFY_ID", notificationId);
        intentClicked.putExtra("KEY_WAKE_LINK_ID", wakeLink.getId());
        intentClicked.putExtra("KEY_WAKE_LINK_TYPE", wakeLink.getType());
        intentClicked.putExtra("KEY_WAKE_LINK_PACKAGE", wakeLink.getPackageName());
        // Click and cancel intents share request code 0 but differ in action, so each gets its own
        // PendingIntent; FLAG_UPDATE_CURRENT refreshes extras for an existing match.
        PendingIntent pendingClickedIntent = PendingIntent.getActivity(context, 0, intentClicked, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentCancel = new Intent(context, WakeLinkActivity.class);
        intentCancel.setAction("com.kf.framework.wake.link.canceled");
        intentCancel.putExtra("KEY_WAKE_LINK_URI", wakeLink.getUri());
        intentCancel.putExtra("KEY_WAKE_NOTIFY_ID", notificationId);
        intentCancel.putExtra("KEY_WAKE_LINK_ID", wakeLink.getId());
        intentCancel.putExtra("KEY_WAKE_LINK_TYPE", wakeLink.getType());
        intentCancel.putExtra("KEY_WAKE_LINK_PACKAGE", wakeLink.getPackageName());

        PendingIntent pendingCancelIntent = PendingIntent.getActivity(context, 0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources resources = context.getResources();
        // The layout and view ids are looked up by name in the host app's resources, so that app
        // must define these names; getIdentifier returns 0 when a name is missing.
        int notifyLayoutId = resources.getIdentifier("kf_wake_notify", "layout", context.getPackageName());
        int notifyAPPId = resources.getIdentifier("kf_wake_notify_app_name", "id", context.getPackageName());
        int notifyTitleId = resources.getIdentifier("kf_wake_notify_title", "id", context.getPackageName());
        int notifyContentId = resources.getIdentifier("kf_wake_notify_content", "id", context.getPackageName());
        int iconId = resources.getIdentifier("kf_wake_notify_small_icon", "id", context.getPackageName());

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                notifyLayoutId);
        remoteViews.setTextViewText(notifyAPPId, wakeLink.getAppName());
        remoteViews.setTextViewText(notifyTitleId, wakeLink.getTitle());
        remoteViews.setTextViewText(notifyContentId, wakeLink.getContent());
        remoteViews.setImageViewBitmap(iconId, icon);

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel; the channel is created once, and later calls
        // reuse it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "kf-notify-id-4";
            String channelName = "notify";
            NotificationChannel channel = notifyManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_HIGH);
                notifyManager.createNotificationChannel(channel);
            }
            // The builder constructor receives the notification id as a channel id, but
            // setChannelId below replaces it, so the shared channel is the one used.
            notification = new Notification.Builder(context.getApplicationContext(), String.valueOf(notificationId))
                    .setContent(remoteViews)
                    .setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingClickedIntent)
                    .setDeleteIntent(pendingCancelIntent)
                    .setChannelId(channelId)
                    .setSmallIcon(android.R.drawable.stat_notify_more).build();
            notifyManager.notify(notificationId, notification);
        } else {
            // Before API 26 the support builder is used with no channel; the notify call is
            // skipped if the service is null.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(android.R.drawable.stat_notify_more)
                    .setContent(remoteViews).setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingClickedIntent).setDeleteIntent(pendingCancelIntent);

            if (notifyManager != null) {
                notifyManager.notify(notificationId, builder.build());
            }
        }


        KFLog.i("kf_framework", " Wake link notification send -------------- " + wakeLink.toString());
    }

}
