/*
 * Holds static state shared across the process for plugins: the current Context, thread handlers,
 * an optional GLSurfaceView and the properties read from developer.properties. Plugins are created
 * by reflection from a class name and the current Context, and getPluginConfigure decides which
 * plugin class name fills each slot. runOnGLThread and runOnMainThread send callbacks to a thread
 * chosen by which of these fields is set. Activity lifecycle events are forwarded to a single
 * registered IActivityCallback.
 */
package com.kf.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.kf.utils.KFLog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public class SDKPluginWrapper {

    /**
     * Replaced by init, changeContext and initFromNativeActivity; initPlugin hands whatever is
     * current to each new plugin.
     */
    protected static Context sContext = null;
    protected static GLSurfaceView sGLSurfaceView = null;
    protected static Handler sMainThreadHandler = null;
    protected static Handler sGLThreadHandler = null;
    /**
     * Cached by the first getDeveloperInfo call and never reloaded afterwards.
     */
    private static Hashtable<String, String> developerInfo = null;
    private static String[] arrPlugins =new String[]{"PluginUser","PluginStatistic","PluginIAP"};
    private static IActivityCallback activityCallback;
    
    
    /**
     * new Handler() binds to the calling thread's Looper, so the first call must come from the
     * main thread for runOnMainThread to target it. Later calls keep the first handler.
     */
    public static void init(Context context) {
        sContext = context;
        if (null == sMainThreadHandler) {
            sMainThreadHandler = new Handler();
        }
    }
    
    public static void changeContext(Context context) {
        sContext = context;
        if (null == sMainThreadHandler) {
            sMainThreadHandler = new Handler();
        }
    }

    public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        sGLSurfaceView = glSurfaceView;
    }
    
    protected static void initFromNativeActivity(Activity context) {
        sContext = context;
    }
    
    /**
     * Accepts dotted or slash-separated names, e.g. a/b/UserX becomes a.b.UserX. The class needs a
     * constructor that takes a Context. The method returns null when the class is missing, no
     * Context is set or construction throws, and the error is only logged.
     */
    protected static Object initPlugin(String classFullName) {
        KFLog.i("class name : ----" + classFullName + "----");
        Object ret = null;
        Class<?> classType = null;
        try {
            classType = Class.forName(classFullName.replace('/', '.'));
        } catch (ClassNotFoundException e) {
            KFLog.e("Class " + classFullName + " not found.");
            e.printStackTrace();
        }

        if (classType != null) {
            try {
                Context context = getContext();
                if(context != null) {
                    Constructor<?> constructor = classType.getDeclaredConstructor(Context.class);
                    ret = constructor.newInstance(context);
                } else {
                    KFLog.e("Plugin " + classFullName + " wasn't initialized.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
    
    /**
     * Reads a public field named PluginType by reflection. It returns -1 when the field is absent
     * or its value is not an Integer.
     */
    protected static int getPluginType(Object obj) {
        int retType = -1;

        try {
            Object fieldObj = obj.getClass().getField("PluginType").get(obj);
            retType = (Integer) fieldObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return retType;
    }
    
    /**
     * @return the context
     */
    public static Context getContext() {
        return sContext;
    }

    /**
     * Prefers the GLSurfaceView's event queue, then sGLThreadHandler; if neither is set, the
     * runnable runs at once on the calling thread.
     */
    public static void runOnGLThread(java.lang.Runnable runnable) {
        if (null != sGLSurfaceView) {
            sGLSurfaceView.queueEvent(runnable);
        } else if (null != sGLThreadHandler) {
            sGLThreadHandler.post(runnable);
        } else {
            KFLog.i("call back invoked on main thread");
            runnable.run();
        }
    }
    
    /**
     * Posts to the handler created in init when one exists, otherwise uses Activity.runOnUiThread.
     * If neither is available, the runnable is not run.
     */
    public static void runOnMainThread(java.lang.Runnable runnable) {
        if (null != sMainThreadHandler) {
            sMainThreadHandler.post(runnable);
        } else if (null != sContext && sContext instanceof Activity) {
            ((Activity)sContext).runOnUiThread(runnable);
        }
    }
    
    /**
     * Keeps only the properties whose key starts with Plugin, e.g. {PluginUser=UserA, channel=c1}
     * yields {PluginUser=UserA}, then adds PluginStatistic=StatisticKF. The channel property must
     * exist, because contains is called on its value directly.
     */
    public static Hashtable<String,String> getPluginConfigure() {
    	Hashtable<String,String> hs = new Hashtable<String,String>();
    	Hashtable<String,String> params = getDeveloperInfo();
    	for (String key : params.keySet()) {
			if (key.startsWith("Plugin")) {
				hs.put(key, params.get(key));
			}
		}
    	// A channel that contains either marker replaces every plugin entry with the three KF
    	// defaults.
    	if(getDeveloperInfo().get("channel").contains("reverse")||getDeveloperInfo().get("channel").contains("baidufromcp")){
    		hs.clear();
    		hs.put("PluginUser", "UserKF");
    		hs.put("PluginStatistic", "StatisticKF");
    		hs.put("PluginIAP", "PayKF");
    	}
    	if(!hs.containsKey("PluginStatistic")){
    		hs.put("PluginStatistic", "StatisticKF");
    	}
    	
    	// A PluginIsKF value of 0 overrides all three slots, and it is applied after the channel
    	// rule above.
    	for (String key : hs.keySet()) {
			if(key.equals("PluginIsKF")&&hs.get(key).equals("0")){
				hs.put("PluginUser", "Userkuaifa");
				hs.put("PluginStatistic", "Statistickuaifa");
				hs.put("PluginIAP", "Paykuaifa");
			}
		}

		return hs; 	
    }
    
    /**
     * Loads developer.properties from assets on the first call. If opening the file fails, the
     * empty table is still cached, so later calls return no entries.
     */
    public static Hashtable<String,String> getDeveloperInfo() { 
    	if (developerInfo == null) {
    		developerInfo = new Hashtable<String,String>();
    		Properties property = new Properties();
    		try {
    		    property.load(KFApplication.getApplication().getAssets().open("developer.properties"));
    		} catch (IOException e) {
    		    e.printStackTrace();
    		}
    		for (Map.Entry<Object, Object> entry: property.entrySet()) {
    			developerInfo.put(entry.getKey().toString(), entry.getValue().toString());
    		}
    	}
        return developerInfo;
    }
    
    /**
     * Does nothing before the first load. Creating the table here would make getDeveloperInfo skip
     * reading the properties file.
     */
    public static void addDeveloperInfo(String key, String value) {
    	if (developerInfo == null) { 
    		return;
    	}
    	developerInfo.put(key, value);
    }
    
    /**
     * Only one callback is kept. Each on* method below forwards to it and does nothing when it is
     * null.
     */
    public static void setActivityCallback(IActivityCallback activityCb) {
    	activityCallback = activityCb;
    }
    
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (activityCallback != null) {
    		KFLog.d("kf_framework:onActivityResult invoked");
    		activityCallback.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    public static void onBackPressed() {
    	if (activityCallback != null) {
    		activityCallback.onBackPressed();
    		KFLog.d("kf_framework:onBackPressed invoked");
    	}
    }
    
    public static void onPause() {
    	if (activityCallback != null) {
    		activityCallback.onPause();
    		KFLog.d("kf_framework:onPause invoked");
    	}
    }
    
    public static void onResume() {
    	if (activityCallback != null) {
    		activityCallback.onResume();
    		KFLog.d("kf_framework:onResume invoked");
    	}
    }
    
    public static void onNewIntent(Intent intent) {
    	if (activityCallback != null) {
    		activityCallback.onNewIntent(intent);
    		KFLog.d("kf_framework:onNewIntent invoked");
    	}
    }
    
    public static void onStop() {
    	if (activityCallback != null) {
    		activityCallback.onStop();
    		KFLog.d("kf_framework:onStop invoked");
    	}
    }
    
    public static void onDestroy() {
    	if (activityCallback != null) {
    		activityCallback.onDestroy();
    		KFLog.d("kf_framework:onDestroy invoked");
    	}
    }
    
    public static void onRestart() {
    	if (activityCallback != null) {
    		activityCallback.onRestart();
    		KFLog.d("kf_framework:onRestart invoked");
    	}
    }
    
    public static void onConfigurationChanged(Configuration newConfig) {
    	if (activityCallback != null) {
    		activityCallback.onConfigurationChanged(newConfig);
    		KFLog.d("kf_framework:onConfigurationChanged invoked");
    	}
    }
}
