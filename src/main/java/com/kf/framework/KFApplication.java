/*
 * Application subclass that boots the framework on its first onCreate. That run installs MultiDex,
 * switches framework logging from developer info, stores package name, version and app name in
 * SharedPreferences and sets the SD cache path. It then initialises KFNetwork and posts a config
 * request whose reply stores forced-update flags in the same preferences. An optional proxy
 * IApplicationListener, named by the proxyApplication meta-data, is created in attachBaseContext
 * and receives the forwarded callbacks. The class also installs a process-wide uncaught exception
 * handler and an activity lifecycle logger, and reads two debug switches from manifest meta-data.
 */
package com.kf.framework;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.view.WindowManager;

import com.android.volleyplus.Response;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.android.volleyplus.request.JsonObjectRequestOption;
import com.kf.framework.exception.KFAPIException;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequest;
import com.kf.utils.AndroidMetaData;
import com.kf.utils.KFLog;
import com.kf.utils.uncexc.UnCExcCustomJob;
import com.kf.utils.uncexc.UnCExcHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class KFApplication extends MultiDexApplication {

    /**
     * A single instance with default values, handed out as is by getWindowManagerLayoutParams.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

    /**
     * Keys in the preferences file named after the package. The version and app name keys are
     * written at startup, the forced-update keys by the init-config listener.
     */
    public static final String KEY_VERSION_CODE = "KFApplication:key:version_code";// 版本信息键值
    public static final String KEY_VERSION_NAME = "KFApplication:key:version_name";// 版本信息键值
    public static final String KEY_APP_NAME = "KFApplication:key:app_name";// 应用名称
    public static final String KEY_APP_FORCED_UPDATING = "KFApplication:key:app_forced_updating";// 是否强制更新游戏
    public static final String KEY_APP_FORCED_UPDATING_CODE = "KFApplication:key:app_forced_updating_code";// 是否强制更新游戏 判断版本
    public static final String KEY_APP_FORCED_UPDATING_URL = "KFApplication:key:app_forced_updating_url";// 是否强制更新游戏 地址
    public static final String KEY_APP_FORCED_UPDATING_TARGET = "KFApplication:key:app_forced_updating_target";
    public static final String KEY_APP_FORCED_UPDATING_COUNT = "KFApplication:key:app_forced_updating_count";
    /**
     * Computed once when the class loads, from the primary external storage directory.
     */
    public static final String SD_PATH_EXTERNAL = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Set to the package name by getAppOwnInfo and used as the SharedPreferences file name; null
     * before onCreate runs.
     */
    public static String TAG;
    public static String sdCachePath;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editorShared;

    private IApplicationListener listener;

    /**
     * Set in onCreate, whereas instance is set in the constructor, so getInstance works earlier
     * than getApplication.
     */
    private static Context application;

    private static KFApplication instance;

    /**
     * Null until getAppOwnInfo parses it; applyForcedUpdate compares server versions against it.
     */
    private Integer versionCode = null;
    private String appName;

    public static KFApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        KFLog.d("kf_framework", "KFApplication onCreate invoked");

        application = this;
        // The guard counter is a per-instance field, so this block runs once per application
        // object. The order of the steps matters. getAppOwnInfo sets versionCode and creates
        // editorShared before initAPPServerInfo queues the request whose listener uses both.
        // initAPPServerInfo also reads the static application set just above.
        if(onCreateCount < 1) {
            MultiDex.install(this);
            // 开发者模式
            settingLoggingByDevelopProperties();
            // 获取应用信息
            getAppOwnInfo();

            // 初始化网络
            KFNetwork.init(this);

            // 配置文件初始化
            initAPPServerInfo();

            // listener was created in attachBaseContext, which Android calls before onCreate. It
            // is null when no proxy class is configured or the class could not be created.
            if (listener != null) {
                listener.onCreate();
            }


            // 捕获全局异常
            setUnCatchExc(KFHelper.isSupportUnCatchExc);
            // 生命周期打印
            registerActivityLifecycleCallbacks(new ActivityLifecycleLogger());

            // Incremented only after every step above has completed, so an exception thrown
            // earlier leaves the guard open for another call.
            onCreateCount ++;
        }
    }

    /**
     * 根据开发者信息中的debugMode开关框架日志，未配置时开启。
     */
    private void settingLoggingByDevelopProperties(){
        String debugMode = SDKPluginWrapper.getDeveloperInfo().get("debugMode");
        // 默认开启开发者模式
        if(null == debugMode) {
            // A missing entry becomes "0" so the equals call below cannot fail on null. So no
            // entry turns logging on, "1" turns it off, and "0" or any other value turns it on.
            debugMode = "0";
            KFHelper.openAllFrameworkLog();
        }
        if(debugMode.equals("1")){// 外部模式
            KFHelper.cancelAllFrameworkLog();
        }else{// 开发者模式
            KFHelper.openAllFrameworkLog();
        }
    }

    /**
     * 是否使用简单自定义处理异常使用
     */
    private void setUnCatchExc(boolean isSupport){
        UnCExcHandler unCExcHandler;
        if(isSupport){
            // In the custom branch a missing job is replaced by an empty one, so the handler there
            // always gets a non-null job.
            if(null == KFHelper.unCExcCustomJob)
                KFHelper.unCExcCustomJob = new UnCExcCustomJob() {
                    @Override
                    public void customJob(Throwable ex) {
                    }
                };
            unCExcHandler = new UnCExcHandler(this,KFHelper.unCExcCustomJob);
        }else unCExcHandler = new UnCExcHandler(this);
        // Becomes the default for every thread in the process that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(unCExcHandler);
    }

    @Override
    public void attachBaseContext(Context ctx) {
        super.attachBaseContext(ctx);

        // Runs before onCreate, so the proxy already exists when onCreate forwards to it.
        listener = initProxyApplication();
        if (listener != null)
            listener.attachBaseContext(ctx);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (listener != null)
            listener.onConfigurationChanged(config);
    }

    public String getAppName(){
        return appName;
    }

    /**
     * Returns null when there is no meta-data, no proxyApplication entry, or the class cannot be
     * loaded or instantiated. The class needs an accessible no-argument constructor. A class that
     * is not an IApplicationListener fails the cast with a ClassCastException, which is not caught
     * here.
     */
    private IApplicationListener initProxyApplication() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Failing to read the app's own ApplicationInfo is treated as fatal and stops
        // attachBaseContext.
        if (appInfo == null) {
            throw new KFAPIException("getApplicationInfo null exception");
        }

        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            return null;
        }

        String className = metaData.getString("proxyApplication");
        if (className == null) {
            return null;
        }

        try {
            Class<?> clz = Class.forName(className);
            return (IApplicationListener) clz.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Context getApplication(){
        return application;
    }

    /**
     * 读取应用信息并保存
     */
    private void getAppOwnInfo(){
        Map<String, String> appInfo = AndroidMetaData.getAppInfo(getApplicationContext());
        TAG = appInfo.get("packageName");
        // 保存变量
        versionCode = Integer.valueOf(appInfo.get("versionCode"));
        appName = appInfo.get("appName");
        String versionName = appInfo.get("versionName");
        saveSharedPreferencesEditor(versionCode, versionName, appName);
        // 初始化SD下cache环境
        initSDCachePath(TAG);
    }

    /**
     * 初始化SD下cache地址
     */
    private void initSDCachePath(String packageName){
        // For example, package "pkg" gives <external storage>/Android/data/pkg/kfCatch. Only the
        // string is built; no directory is created.
        sdCachePath = SD_PATH_EXTERNAL
                + "/Android/data/"+packageName+"/kfCatch";

    }

    private void saveSharedPreferencesEditor(int versionCode, String versionName, String appNameDisplay){
        // This also creates editorShared, which the config listener writes to later.
        preferences = getSharedPreferences(TAG, Context.MODE_PRIVATE);
        editorShared = preferences.edit();
        editorShared.putInt(KEY_VERSION_CODE, versionCode);
        editorShared.putString(KEY_VERSION_NAME, versionName);
        editorShared.putString(KEY_APP_NAME, appNameDisplay);
        // apply writes asynchronously. The same editor object is kept in the field, and each later
        // batch of writes is followed by its own apply.
        editorShared.apply();
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public SharedPreferences.Editor getEditorShared() {
        return editorShared;
    }

    /**
     * Posts an empty JSON body. Failures go to a silent listener with an empty callback, so a
     * failed request leaves any forced-update values stored earlier unchanged.
     */
    private void initAPPServerInfo(){

        HashMap<String, Object> postDataInit = new HashMap<>();

        ErrorJobCallback errorJobCallback = new EmptyErrorCallback();
        // Category 2 selects the silent listener, so no toast appears if the config request fails.
        ErrorHandler errorHandler = new ErrorHandler.Builder().setCategory(2).setContext(application).setErrorJobCallback(errorJobCallback).build();
        Response.ErrorListener errorListener = errorHandler.getErrorListener();

        KFNetwork.addRequest(new JsonObjectRequestOption.Builder()
                .setCategory(2).setTag(":Volley:Tag:String")
                .setUrl("https://api.sdkhost.example/foreign/init/config.php")
                .setJsonObject(SDKRequest.makePostJSONData(postDataInit)).setResponseListener(new InitConfigListener())
                .setErrorListener(errorListener).build().create());
    }

    /**
     * Raw Listener: the response object is cast to JSONObject, so the request must deliver one.
     */
    private class InitConfigListener implements Response.Listener{
        @Override
        public void onResponse(Object o) {
            handleInitResponse((JSONObject)o);
        }

        public void handleInitResponse(JSONObject jsonObject){
            // 维护如下几个字段
            KFLog.d("framework_InitConfigResponse" + jsonObject.toString());
            try {
                // Only info.result equal to 0 leads to applyForcedUpdate. getJSONObject and getInt
                // throw rather than return null when a key is missing or has the wrong type, which
                // lands in the catch below.
                if(null != jsonObject && null != jsonObject.getJSONObject("info")){
                    if(0 == jsonObject.getJSONObject("info").getInt("result")){
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        if(null != dataObj){
                            JSONObject updatingObj = dataObj.getJSONObject("forcedUpdating");
                            applyForcedUpdate(updatingObj);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the reply, including one raised inside
                // applyForcedUpdate, clears the forced-update flag.
                editorShared.putBoolean(KEY_APP_FORCED_UPDATING, false);
                editorShared.apply();
                e.printStackTrace();
            }
        }

        // forcedUpdating: {status: int, openUrl: string, version: string}
        private void applyForcedUpdate(JSONObject updatingObj) throws Exception{
            if(null != updatingObj){
                if(0 == updatingObj.getInt("status")){
                    editorShared.putBoolean(KEY_APP_FORCED_UPDATING,false);
                }else{
                    int version = Integer.parseInt(updatingObj.getString("version"));
                    editorShared.putInt(KEY_APP_FORCED_UPDATING_CODE,version);
                    if(version > versionCode){
                        String url = updatingObj.getString("openUrl");
                        editorShared.putBoolean(KEY_APP_FORCED_UPDATING,true);
                        editorShared.putString(KEY_APP_FORCED_UPDATING_URL, url);
                    }else{
                        editorShared.putBoolean(KEY_APP_FORCED_UPDATING,false);
                        editorShared.putString(KEY_APP_FORCED_UPDATING_URL, "");
                    }
                }
                editorShared.apply();
            }
        }
    }

    /**
     * Gives the silent ErrorHandler a non-null callback so it prints no missing-callback trace;
     * the error itself is ignored.
     */
    private class EmptyErrorCallback implements ErrorJobCallback{

        @Override
        public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {

        }
    }

    public WindowManager.LayoutParams getWindowManagerLayoutParams() {
        return layoutParams;
    }

    /**
     * Publishes the instance as soon as Android constructs the application object, before
     * attachBaseContext and onCreate.
     */
    public KFApplication(){
        instance = this;
    }

    // 防止onCreate重复执行初始化
    private int onCreateCount = 0;

    /**
     * 是否是核心调试模式
     */
    public boolean isCoreDebug(){
        Boolean isDebug = false;
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            return isDebug;
        }
        // Only an explicit isCoreDebug entry overrides the default of false.
        if(metaData.containsKey("isCoreDebug"))
            isDebug = metaData.getBoolean("isCoreDebug");

        KFLog.d("framework_isCoreDebug:"+isDebug);
        return isDebug;
    }

    /**
     * 是否是统计调试模式
     */
    public boolean isStatisticDebug(){
        // Unlike isCoreDebug the default here is true, so absent meta-data or an absent key means
        // statistics debug mode is on.
        Boolean isDebug = true;
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle metaData = appInfo.metaData;
        if (metaData == null) {
            return isDebug;
        }
        if(metaData.containsKey("isStatisticDebug"))
            isDebug = metaData.getBoolean("isStatisticDebug");

        KFLog.d("framework_isStatisticDebug:"+isDebug);
        return isDebug;
    }

    /**
     * Application Activity lifecycle logger
     */
    @TargetApi(14)
    private class ActivityLifecycleLogger implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            // Each callback only logs the event and the activity's toString under KF_LOG_HOST; the
            // activities themselves are not touched.
            KFLog.i("KF_LOG_HOST", "onActivityCreated---------"+activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            KFLog.i("KF_LOG_HOST", "onActivityStarted---------"+activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            KFLog.i("KF_LOG_HOST", "onActivityResumed---------"+activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            KFLog.i("KF_LOG_HOST", "onActivityPaused---------"+activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            KFLog.i("KF_LOG_HOST", "onActivityStopped---------"+activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            KFLog.i("KF_LOG_HOST", "onActivitySaveInstanceState---------"+activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            KFLog.i("KF_LOG_HOST", "onActivityDestroyed---------"+activity);
        }
    }
}
