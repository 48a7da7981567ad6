/*
 * Posts statistic events to the server with KFNetwork, one endpoint per event, and each reply is
 * parsed by its own response class. Most methods copy only the fields their endpoint uses into a
 * new map. recordLogin sends the caller's map as it is, and recordPay encodes two fields inside
 * the caller's map. Every error job is empty, so these methods report nothing back.
 */
package com.kf.framework;

import android.util.Base64;

import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.response.RecordBtnClickedResponse;
import com.kf.framework.response.RecordLoginResponse;
import com.kf.framework.response.RecordPayResponse;
import com.kf.framework.response.RecordRoleCreateResponse;
import com.kf.framework.response.RecordRoleUpResponse;
import com.kf.framework.util.ErrorListenerUtil;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;

import java.util.HashMap;

public class StatisticWrapper {
    private static final String TAG = "StatisticWrapper";

    public static void recordLogin(HashMap<String, Object> params) {
        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String","http://d.sdkservice.example/user/login/",
        		params,new RecordLoginResponse(),ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
					
					@Override
					public void callErrorJob(boolean isDefaultJob, int errorType,
							VolleyError volleyError) {
						
					}
				})));

    }

    public static void recordRoleUp(HashMap<String, Object> params) {
    	HashMap<String  ,Object> paraMap = new HashMap<String, Object>();
    	// Only these three keys are sent; a missing key is still put, with a null value.
    	paraMap.put("usermark", params.get("usermark"));
    	paraMap.put("serverno", params.get("serverno"));
    	paraMap.put("grade",    params.get("grade"));
        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String","http://d.sdkservice.example/user/upgrade/",paraMap
        	,new RecordRoleUpResponse(),ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
				
				@Override
				public void callErrorJob(boolean isDefaultJob, int errorType,
						VolleyError volleyError) {
				
					
				}
			})));
    }
    
    public static void recordRoleCreate(HashMap<String, Object> params) {
    	HashMap<String  ,Object> paraMap = new HashMap<String, Object>();
    	paraMap.put("usermark", params.get("usermark"));
    	// The caller's role_id is sent under the name rolemark.
    	paraMap.put("rolemark",params.get("role_id"));
    	paraMap.put("serverno", params.get("serverno"));  	
    	KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String","http://d.sdkservice.example/user/createrole/",paraMap
    			,new RecordRoleCreateResponse(),ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
					
					@Override
					public void callErrorJob(boolean isDefaultJob, int errorType,
							VolleyError volleyError) {
				
					}
				})));
    	
    }
    
    public static void recordBtnClicked(HashMap<String, Object> params) {
    	HashMap<String  ,Object> paraMap = new HashMap<String, Object>();
    	paraMap.put("usermark",params.get("usermark"));
    	// name must be present, because toString on a missing value throws NullPointerException.
    	// Base64.DEFAULT adds a trailing newline to the encoded value.
    	paraMap.put("name",  new String(Base64.encode(params.get("name").toString().getBytes(), Base64.DEFAULT)));
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String","http://d.sdkservice.example/sys/gamebtnclick/",paraMap
			,new RecordBtnClickedResponse(),ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
				
				@Override
				public void callErrorJob(boolean isDefaultJob, int errorType,
						VolleyError volleyError) {
					
				}
			})));
    }
    
    public static void recordPay(HashMap<String, Object> params) {
    	// payname and productdesc must be present. They are replaced in the caller's own map, e.g.
    	// payname ab is sent as YWI= plus a newline. Passing the same map again would encode that
    	// text a second time.
    	params.put("payname", new String(Base64.encode(params.get("payname").toString().getBytes(), Base64.DEFAULT)));
    	params.put("productdesc", new String(Base64.encode(params.get("productdesc").toString().getBytes(), Base64.DEFAULT)));
        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String","http://d.sdkservice.example/order/submit",
        		params,new RecordPayResponse(), ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
			
			@Override
			public void callErrorJob(boolean isDefaultJob, int errorType,
					VolleyError volleyError) {
				
				
			}
		})));
    }


	/**
	 * The body is empty, so this call sends no request.
	 */
	public static void recordServerRoleInfo(HashMap<String, Object> params) {
      
	}
	

	
}
