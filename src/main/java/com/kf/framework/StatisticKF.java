/*
 * Default IStatistic implementation. Each record call logs its parameters, then forwards the same
 * map to MatrixChannelAgent on the main thread through SDKPluginWrapper.runOnMainThread. The map
 * is captured by reference, so the agent sees any change the caller makes before the posted
 * runnable runs.
 */
package com.kf.framework;

import android.app.Activity;
import android.content.Context;

import com.kf.utils.KFLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 默认实现
 */
public class StatisticKF implements IStatistic {

    private static final String TAG = "StatisticKF";
    
    private Context mContext = null;
    private IStatistic mAdapter = null;
    
    /**
     * Because of the cast, the Context must be an Activity; any other Context throws
     * ClassCastException when the plugin is created.
     */
    public StatisticKF(Context context) {
        mContext = (Activity)context;
        mAdapter = this;
    }
    

    /**
     * Matches by name against every public method, including inherited ones. So recordPay and
     * toString give true, while the private logutil gives false. Overloads and parameter types are
     * not checked.
     */
    @Override
    public boolean isSupportFunction(String methodName) {
        boolean ret = false;
        Method[] allMethods = StatisticKF.class.getMethods();
        for (int i = 0; i < allMethods.length; i++) {
            String methodTmpName = allMethods[i].getName();
            if (methodTmpName.equals(methodName)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * 记录登录信息
     */
    @Override
    public void recordLogin(final HashMap<String, Object> params) {
        logutil(params, "recordLogin invoke");
        // When this runs depends on which route SDKPluginWrapper.runOnMainThread takes. The record
        // method returns without waiting for it.
        SDKPluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				 MatrixChannelAgent.getInstance().recordLogin(params);
				
			}
		});
       
    }

    /**
     * 记录升级信息
     */
    @Override
    public void recordRoleUp(final HashMap<String , Object> params) {
        logutil(params, "recordRoleUp invoke");
        SDKPluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				MatrixChannelAgent.getInstance().recordRoleUp(params);
				
			}
		});
    }

    /**
     * 记录创建角色信息
     */
    @Override
    public void recordRoleCreate(final HashMap<String, Object> params) {
        logutil(params, "recordRoleCreate invoke");
        SDKPluginWrapper.runOnMainThread(new Runnable() {			
			@Override
			public void run() {
		        MatrixChannelAgent.getInstance().recordRoleCreate(params);				
			}
		});
      
    }

    /**
     * 记录按钮点击信息
     */
    @Override
    public void recordBtnClicked(final HashMap<String, Object> params) {
        logutil(params, "recordBtnClicked invoke");
        SDKPluginWrapper.runOnMainThread(new Runnable() {			
			@Override
			public void run() {
				MatrixChannelAgent.getInstance().recordBtnClicked(params);		
			}
		});
       
    }

    /**
     * 记录支付信息
     */
    @Override
    public void recordPay(final HashMap<String, Object> params) {
        logutil(params, "recordPay invoke");
        SDKPluginWrapper.runOnMainThread(new Runnable() {			
			@Override
			public void run() {
				MatrixChannelAgent.getInstance().recordPay(params);	
				
			}
		});   
    }


	@Override
	public void recordServerRoleInfo(final HashMap<String, Object> params) {
		logutil(params, "recordServerRoleInfo invoke");
		 SDKPluginWrapper.runOnMainThread(new Runnable() {			
			@Override
			public void run() {
				MatrixChannelAgent.getInstance().recordServerRoleInfo(params);
				
			}
		});
	}
	
	/**
	 * Builds a string such as {a:1 b:2 } for debug logging. A null map throws inside the try and
	 * is logged as a params error instead.
	 */
	private void logutil(HashMap<String, Object> params, String tag) {
	    try {
	        StringBuilder paramsContent = new StringBuilder("");
	        paramsContent.append("{");
	        for (Map.Entry<String, Object> item: params.entrySet()) {
	            paramsContent.append(item.getKey() + ":" + item.getValue() + " ");
	        }
	        paramsContent.append("}");
	        KFLog.d("kf_framework:" + tag + " invoked and passed params is " + paramsContent.toString());
	    } catch (Exception e) {
	        KFLog.d("kf_framework:" + tag + " invoked params error!! ");
	    }
	}
}
