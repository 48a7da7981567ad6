/*
 * Static network layer and result dispatcher for the SDK. Each request method posts a form through
 * KFNetwork and hands the reply to a response-listener class that calls the given callback; error
 * listeners report failure with an ACTION_RET code. onActionResult sends every user result to the
 * MILENORUser listener and to the native layer, and tracks session time. A "time" entry in LogText
 * storage holds the session start: it is written on login or resume and sent as "start|now" when
 * the app goes to the background or exits. It is cleared once the server answers.
 */
package com.kf.framework;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volleyplus.Response;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.callback.InitCallback;
import com.kf.framework.callback.UserCallback;
import com.kf.framework.callback.VerifyUserCallback;
import com.kf.framework.java.MILENORUser;
import com.kf.framework.response.CheckSdkVersionResponse;
import com.kf.framework.response.GetAccessTokenResponse;
import com.kf.framework.response.GetIPResponse;
import com.kf.framework.response.SessionResponseListener;
import com.kf.framework.response.SimulateLoginResponseListener;
import com.kf.framework.response.StartGameResponseListener;
import com.kf.framework.response.VerifyUserResponseListener;
import com.kf.framework.util.ActivityStateUtil;
import com.kf.framework.util.ErrorListenerUtil;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.util.MiscUtil;
import com.kf.framework.volley.SDKRequestInstance;
import com.kf.utils.KFLog;
import com.kf.utils.LogText;

import java.util.HashMap;

import org.json.JSONObject;

public class UserWrapper {
	private static final String TAG = "UserWrapper";
	/**
	 * These codes are passed unchanged to the Java listener and the native callback, so both sides
	 * must agree on the numbers.
	 */
	public final static int ACTION_RET_INIT_SUCCESS = 0;
	public final static int ACTION_RET_INIT_FAIL = 1;
	public final static int ACTION_RET_LOGIN_SUCCESS = 2;
	public final static int ACTION_RET_LOGIN_FAIL = 3;
	public final static int ACTION_RET_LOGOUT_SUCCESS = 4;
	public final static int ACTION_RET_LOGOUT_FAIL = 5;
	public final static int ACTION_RET_LOGOUT_CANCEL = 6;
	public final static int ACTION_RET_CHANGE_ACCOUNT_SUCCESS = 7;
	public final static int ACTION_RET_CHANGE_ACCOUNT_FAIL = 8;
	public final static int ACTION_RET_EXIT_CANCEL = 9;
	public final static int ACTION_RET_EXIT_SUCCESS = 10;
	public final static int ACTION_RET_EXIT_FAIL = 11;
	public final static int ACTION_RET_AUTH_REALNAME_SUCCESS = 12;
	public final static int ACTION_RET_AUTH_REALNAME_FAIL = 13;
	/**
	 * Set by init from its activity argument.
	 */
	private static Activity sActivity;

	/**
	 * 请求临时用户session
	 * @param callback 获取成功或者失败回调
	 */
	public static void produceSession(InitCallback callback){
		// Posts an empty form; it is reached as the fallback when the version check fails, and
		// only its error path reports INIT_FAIL here.
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", "http://z.sdkserver.example/user/tmpuser/",
				new HashMap<>(), new SessionResponseListener(callback), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				callback.onFail(ACTION_RET_INIT_FAIL, "初始化失败");
			}
		}));
	}

	/**
	 * 登录的真实接口
	 * @param jsonObject 登录的返回Json
	 * @param loginCallback 登录成功或者失败回调
	 */
	public static void verifyUser(final JSONObject jsonObject, final UserCallback loginCallback, VerifyUserCallback callback) {
		HashMap map = new HashMap();
		// A null jsonObject is sent as the text "null"; Base64.DEFAULT wraps the encoded output
		// with line breaks.
		map.put("data", new String(Base64.encode(String.valueOf(jsonObject).getBytes(), Base64.DEFAULT)));
		// Network errors become a readable message appended to the failure text given to
		// loginCallback.
		Response.ErrorListener errListener = new ErrorHandler.Builder().setCategory(2).setErrorJobCallback(new ErrorJobCallback() {
			@Override
			public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
				String msg = ErrorHandler.getErrorMessage(errorType, volleyError);
				loginCallback.onFail(ACTION_RET_LOGIN_FAIL, "登陆失败,网络错误 " + msg);
			}
		}).build().getErrorListener();
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", "https://z.sdkserver.example/user/verify",
				map, new VerifyUserResponseListener(jsonObject,loginCallback,callback), errListener));
	}

	/**
	 * 获取access_token
	 * @param guid 服务器返回
	 * @param originalParams 原始参数
	 * @param loginCallback 回调
	 */
	public static void getAccessToken(String guid, JSONObject originalParams, final UserCallback loginCallback) {
		HashMap map = new HashMap();
		map.put("guid", guid);
		// originalParams must not be null, or toString throws before the request is sent.
		map.put("original", new String(Base64.encode(originalParams.toString().getBytes(), Base64.DEFAULT)));
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", "https://z.sdkserver.example/oauth/request",
				map, new GetAccessTokenResponse(loginCallback), ErrorListenerUtil.createErrorListener(new ErrorJobCallback() {
					@Override
					public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
						loginCallback.onFail(ACTION_RET_LOGIN_FAIL, "登陆失败,网络错误");
					}
				})));
	}

	/** 初始化接口 */
	public static void init(final Activity activity, final InitCallback callback) {
		sActivity = activity;
		// When MiscUtil says an IP is needed, the IP request runs and GetIPResponse receives the
		// callback; otherwise gameStart is called directly.
		if (MiscUtil.needRequestIp(activity)) {// 动态获取ip
			HashMap map = new HashMap();
			Response.ErrorListener errListener = new ErrorHandler.Builder().setCategory(2).setErrorJobCallback(new ErrorJobCallback() {
				@Override
				public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
					String msg = ErrorHandler.getErrorMessage(errorType, volleyError);
					callback.onFail(ACTION_RET_INIT_FAIL, "初始化获取IP地址失败 " + msg);
				}
			}).build().getErrorListener();
			KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", "http://d.sdkserver.example/sys/net/", map, new GetIPResponse(callback), errListener));
		} else {
			gameStart(callback);
		}
	}

	/** 游戏启动接口 */
	public static void gameStart(final InitCallback callback) {
		HashMap map = new HashMap();
		// Sends the stored "ip" entry under the key "cood".
		map.put("cood", LogText.readCustomLog(KFApplication.getInstance(), "ip"));
		Response.ErrorListener errListener = new ErrorHandler.Builder().setCategory(2).setErrorJobCallback(new ErrorJobCallback() {
			@Override
			public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
				String msg = ErrorHandler.getErrorMessage(errorType, volleyError);
				callback.onFail(ACTION_RET_INIT_FAIL, "进入游戏失败 " + msg);
			}
		}).build().getErrorListener();
		// StartGameResponseListener gets no callback, so from here the callback hears only about
		// failures.
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String",
				"http://d.sdkserver.example/sys/gamestart/", map, new StartGameResponseListener(), errListener));
	}
	/** 检查更新 */
	public static void checkSdkVersionAndNeedUpdate(final Activity activity, final InitCallback callback) {
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", "http://z.sdkserver.example/sys/version/",
				new HashMap<>(), new CheckSdkVersionResponse(activity,callback), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed version check is not reported; init falls back to a temp-user session
				// with the same callback and can still succeed.
				produceSession(callback);
			}
		}));
	}

	/** 登陆模拟账号接口 */
	public static void simulateLogin(int type,final UserCallback loginCallback){
		HashMap map = new HashMap();
		// The type is 0 or 1 in the agent's login and switch dialogs.
		map.put("type",type);
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String",
				"http://z.sdkserver.example/user/simulate/", map, new SimulateLoginResponseListener(loginCallback), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loginCallback.onFail(ACTION_RET_LOGIN_FAIL,"模拟登陆失败");
			}
		}));
	}

	public static void onActionResult(IUser caller, int code, String msg) {
		// The listener is optional; the native callback below is always made.
		if(MILENORUser.getInstance().getListener()!=null){
			MILENORUser.getInstance().getListener().onCallBack(code, msg);
		}
		if(code == ACTION_RET_LOGIN_SUCCESS) {
			// A login success stamps the session start as a decimal string.
			LogText.saveCustomLog(KFApplication.getInstance(), "time", MiscUtil.currentTime() + "");
		}
		if(code== ACTION_RET_EXIT_SUCCESS){//退出时发送登录状态）
			String time = LogText.readCustomLog(KFApplication.getInstance(), "time");
			// For example, a stored "1000" and a current time of 1600 send "1000|1600"; nothing is
			// sent when no start was stored.
			if(!TextUtils.isEmpty(time))sendTimeToServer(time + "|" + MiscUtil.currentTime());
		}
		// Turns a dotted class name into slash form, e.g. com.kf.framework.UserKF becomes
		// com/kf/framework/UserKF.
		InvokeNative.nativeUserCallBack(caller.getClass().getName().replace(".", "/"), code, msg);
	}

	public static void onPause(Activity activity) {


	}

	public static void onResume(Activity activity) {
		// isActive is false only after onStop ran in the background; a new start is stamped only
		// for a logged-in user whose previous time was not cleared by a server reply.
		if(!MILENORUser.getInstance().isActive()){//从后台回到前台
			if(!TextUtils.isEmpty(MILENORUser.getInstance().getOpenId())){//判断是否过登录
				if(TextUtils.isEmpty(LogText.readCustomLog(activity, "time")))
					LogText.saveCustomLog(activity, "time", MiscUtil.currentTime() + "");
			}
			MILENORUser.getInstance().setIsActive(true);
		}
	}

	/**
	 * Same report as the exit path, for callers outside the result flow.
	 */
	public static void sendTimeTo() {
		String time = LogText.readCustomLog(KFApplication.getInstance(), "time");
		if(!TextUtils.isEmpty(time)) sendTimeToServer(time + "|" + MiscUtil.currentTime());
	}

	public static void onStop(Activity activity) {
		// Tests the whole app, so moving between the app's own activities sends nothing.
		if(!ActivityStateUtil.isAppForeground(activity)){
			String time = LogText.readCustomLog(activity, "time");
			if(!TextUtils.isEmpty(time)) sendTimeToServer(time + "|" + MiscUtil.currentTime());
			MILENORUser.getInstance().setIsActive(false);
		}
	}

	/** 发送游戏登录、登出（切后台）状态时间接口*/
	public static void sendTimeToServer(String  timestamp){
		HashMap map = new HashMap();
		map.put("cood", LogText.readCustomLog(KFApplication.getInstance(), "ip"));
		map.put("timestamp", timestamp);
		// Fixed "1" values are sent for the server, user and role marks.
		map.put("serverno", "1");
		map.put("userMark", "1");
		map.put("rolemark", "1");
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String",
				"http://d.sdkserver.example/sys/gamedeactivate/", map, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Clearing the entry only on success means a failed send keeps the old
						// start, and the next report covers the longer span.
						LogText.saveCustomLog(KFApplication.getApplication(), "time", "");
						KFLog.d("framework_sendTimeToServerResponse:" + response.toString());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}));

	}

}
