/*
 * Fetches one device position from the network provider and writes its latitude and longitude into
 * the static SDKRequest.lat and SDKRequest.lng fields. locate builds a fresh instance, binds the
 * activity and calls startLocating, which checks the fine-location permission on Android 6.0 and
 * later before requestUpdates registers the listener. Two paths end the attempt: the listener's
 * first fix, or a background thread that after about 60 seconds falls back to the last known
 * location. Both clear the shared locating flag and call stopUpdates, which unregisters the
 * listener and drops the manager and activity references.
 */
package com.milenor.location;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.kf.framework.volley.SDKRequest;

/**
 * 获取坐标工具
 */

public class LocationService {
    /**
     * Set in startLocating and nulled by stopUpdates; the watchdog thread checks it for null
     * before reading the last known location.
     */
    private LocationManager locationManager;
    private Activity activity;

    private String provider = LocationManager.NETWORK_PROVIDER;// 只使用移动网络作为定位来源

    /**
     * 为LocationListener绑定的LocationService
     */
    private LocationService bindActivity(Activity activity) {
        // Must be set before startLocating, which reads the system service from this activity.
        this.activity = activity;
        return this;

    }

    public static void locate(Activity activity) {
        new LocationService().bindActivity(activity).startLocating();
    }

    LocationListener listener = new LocationListener() {
        /**
         * 当位置信息发生改变时触发
         */
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                SDKRequest.lat = location.getLatitude();
                SDKRequest.lng = location.getLongitude();
            }
            //定位成功 结束定位
            stopUpdates();
            // Clearing the flag lets the watchdog thread leave its loop on its next one-second
            // tick.
            locating = false;

        }

        /**
         * 当provider状态发生改变时触发
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.e("LocationService", "status changed");
        }

        /**
         * 当provider从不可用状态->可用状态时触发
         */
        @Override
        public void onProviderEnabled(String provider) {
            Log.e("LocationService", "provider enable");
        }

        /**
         * 当provider从可用状态->不可用状态时触发
         */
        @Override
        public void onProviderDisabled(String provider) {
            Log.e("LocationService", "provider disable");
        }
    };

    // 定位进行中标记
    boolean locating = true;

    public void startLocating() {

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);//通过getSystemService()来获取LocationManager实例
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestUpdates();
            }else{
                // 未授权时请求定位权限
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 888);
                // Only asks for the permission: no updates are registered on this path, so this
                // instance records no position.
                activity = null;
            }
        }else {
            requestUpdates();
        }
    }

    /**
     * 请求位置更新，60秒内未定位成功则取最后一次已知位置
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestUpdates() {
        Log.e("LocationService", "start");
        // Updates arrive at most every 1000 ms and only after at least 1 metre of movement; the
        // listener stops them after the first fix.
        locationManager.requestLocationUpdates(provider, 1000, 1, listener);
        new Thread(){
            @Override
            public void run() {
                // Counts completed one-second sleeps; an interrupted sleep throws before time++
                // and so does not count, making 60 ticks roughly 60 seconds.
                int time = 0;
                while (locating){
                    try {
                        Thread.sleep(1000);
                        time ++;
                        if (time >= 60){
                            // The manager is null here if the listener already called stopUpdates.
                            if (locationManager != null) {
                                Location location = locationManager.getLastKnownLocation(provider);
                                if (location != null) {
                                    SDKRequest.lat = location.getLatitude();
                                    SDKRequest.lng = location.getLongitude();
                                }
                            }
                            locating = false;
                            stopUpdates();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 停止更新位置
     */
    private void stopUpdates(){
        // The null guard means that whichever of the listener or the watchdog finishes second only
        // clears activity.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            locationManager = null;
        }
        activity = null;
    }
}
