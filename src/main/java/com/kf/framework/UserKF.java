/*
 * Adapts the IUser interface to MatrixChannelAgent. Each public action hops to the main thread,
 * checks the agent's init or login flag and calls the matching agent method. The agent's callback
 * is then turned into a code and message for UserWrapper.onActionResult, run on the UI thread.
 * Constructing an instance starts SDK init, and login refuses to run until that init succeeds.
 * Login and account-switch results keep the returned JSON in userInfo, from which the openid,
 * token and guid getters read.
 */
package com.kf.framework;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.kf.framework.callback.InitCallback;
import com.kf.framework.callback.UserCallback;
import com.kf.utils.KFLog;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserKF implements IUser {
	private static final String TAG = "UserKF";
	private Context mContext = null;
	private IUser mAdapter = null;
	/**
	 * Static, and overwritten by every constructor and by changeContext, so all callbacks use the
	 * activity that was set last.
	 */
	public static Activity mActivity;
	private long pastTime;
	/**
	 * Static mirror of the agent's mLogined flag; it is updated beside it on login, switch, logout
	 * and exit.
	 */
	public static boolean ifLogin = false;// 是否已经登录
	/**
	 * Set only on login or account-switch success; null before that, so the getters return "".
	 */
	private JSONObject userInfo;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
		}
	};

	public UserKF(Context context) {
		mContext = (Activity) context;
		// Passed to onActionResult as the caller; its class name identifies the native callback
		// target.
		mAdapter = this;
		mActivity = (Activity) context;
		initDeveloperInfo(SDKPluginWrapper.getDeveloperInfo());
	}

	// 初始化SDK
	private void initDeveloperInfo(final Hashtable<String, String> pluginDeveloperInfo) {
		KFLog.d("kf_framework:init invoked");
		// The init flag turns true only inside onSuccess, so two instances created before success
		// both start init.
		if (!MatrixChannelAgent.getInstance().isInited())
			SDKPluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					MatrixChannelAgent.getInstance().initSDK(mActivity, pluginDeveloperInfo, new InitCallback() {
						@Override
						public void onSuccess(int code, String message) {
							// The only place mInited becomes true; until then login fails with
							// "还未初始化".
							MatrixChannelAgent.getInstance().setmInited(true);//初始化设值
							actionResult(code, message);
						}
						@Override
						public void onFail(int code, String message) {
							actionResult(code, message);
						}
					});
				}
			});

	}
	@Override
	public void login() {// 登录
		KFLog.d("kf_framework:login invoked");
		
		SDKPluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 是否初始化完成
				if (!MatrixChannelAgent.getInstance().isInited()) {
					actionResult(UserWrapper.ACTION_RET_LOGIN_FAIL, "还未初始化");
					return;
				}
				// 是否已登录
				if(MatrixChannelAgent.getInstance().ismLogined()){
					// Only a warning: the login dialog still appears, and a new success replaces
					// userInfo.
					Log.w(TAG, "In mp you has login!");
				}
				MatrixChannelAgent.getInstance().userLogin(mActivity, new UserCallback() {
					@Override
					public void onSuccess(int code, String message, JSONObject jsonObject) {
						userInfo = jsonObject;
						ifLogin = true;
						MatrixChannelAgent.getInstance().setmLogined(true);//登录设值
						// Shown here because the resume hook already ran before login and hid the
						// menu then.
						MatrixChannelAgent.getInstance().showFloatMenu();
						actionResult(code, message);
						}
					@Override
					public void onFail(int code,String message) {
						ifLogin = false;
						MatrixChannelAgent.getInstance().setmLogined(false);
						actionResult(code, message);
						}
				});
			}
		});
	}
	
	@Override
	public void changeAccount() { // 切换账号
		KFLog.d("kf_framework:changeAccount invoked");
		SDKPluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 是否登录
				if(!MatrixChannelAgent.getInstance().ismLogined())return;
				
				MatrixChannelAgent.getInstance().changeAccount(mActivity, new UserCallback() {
					@Override
					public void onSuccess(int code, String message, JSONObject jsonObject) {
						userInfo = jsonObject;
						MatrixChannelAgent.getInstance().setmLogined(true);//登录设值
						// The code is always replaced with the change-account success code,
						// whatever simulateLogin passed; ifLogin is set after the result is
						// reported.
						actionResult(UserWrapper.ACTION_RET_CHANGE_ACCOUNT_SUCCESS, message);
						ifLogin = true;
					}
					@Override
					public void onFail(int code,String message) {
						actionResult(UserWrapper.ACTION_RET_CHANGE_ACCOUNT_FAIL, message);
					}
				});
			}
		});
	}

	@Override
	public void logout() {// 退出登录
		KFLog.d("kf_framework:logout invoked");
		SDKPluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 是否已登录
				if(!MatrixChannelAgent.getInstance().ismLogined()){
					return;
				}
				
				MatrixChannelAgent.getInstance().logout(mActivity, new UserCallback() {
					@Override
					public void onSuccess(int code, String message, JSONObject jsonObject) {
						// The result is reported before the flags are cleared and the menu is
						// hidden.
						actionResult(code, message);
						ifLogin = false;
						MatrixChannelAgent.getInstance().setmLogined(false);
						MatrixChannelAgent.getInstance().hideFloatMenu();
						}
					@Override
					public void onFail(int code,String message) {
						actionResult(code, message);
						}
				});
			}
		});
	}

	@Override
	public void exit() {
		KFLog.d("kf_framework:exit invoked");
		SDKPluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				MatrixChannelAgent.getInstance().exitDialog(mActivity, new UserCallback() {
					@Override
					public void onSuccess(int code, String message, JSONObject jsonObject) {
						// Clears ifLogin and destroys the menu, but the agent's mLogined flag is
						// left set on this path.
						MatrixChannelAgent.getInstance().destroyFloatMenu();
						ifLogin = false;
						actionResult(code, message);
					}
					@Override
					public void onFail(int code,String message) {
						actionResult(code, message);
					}
				});
				
			}
		});

	}

	@Override
	public void userCenter() {
		KFLog.d("kf_framework:userCenter invoked");
		SDKPluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// 是否已登录
				if(!MatrixChannelAgent.getInstance().ismLogined()){
					return;
				}
				MatrixChannelAgent.getInstance().userCenter(mActivity);
			}
		});
	}



	@Override
	public boolean isSupportFunction(String funcName) {
		// Always false, whatever function name is given.
		return false;
	}

	public void actionResult(final int code, final String message) {
		// runOnUiThread runs at once when already on the UI thread and otherwise posts, so results
		// always reach UserWrapper on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				UserWrapper.onActionResult(mAdapter, code, message);
			}
		});
	}

	@Override
	public String getOpenId() {
		try {
			// Expects {"data":{"openid":...}}; a missing key throws JSONException, which is caught
			// and turned into "".
			return userInfo!=null?userInfo.getJSONObject("data").getString("openid"):"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String getToken() {
		try {
			return userInfo!=null?userInfo.getJSONObject("data").getString("token"):"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String getChannel() {
		// The channel name is set by initSDK; it is null if init never ran.
		return SDKPluginWrapper.getDeveloperInfo().get("channel");
	}

	@Override
	public String getUserId() {
		try {
			return userInfo!=null?userInfo.getJSONObject("data").getString("guid"):"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public String getUserName() {
		try {
			// Reads "guid", the same field as getUserId.
			return userInfo!=null?userInfo.getJSONObject("data").getString("guid"):"";
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	public void changeContext(Activity context) {
		KFLog.d("kf_framework:changeContext invoked");
		mActivity = context;
		MatrixChannelAgent.getInstance().changeContext(mActivity);
	}

	@Override
	public void getRealnameStatus() {
		KFLog.d("kf_framework:getRealnameStatus invoked");
		// Unlike the other actions, this runs on the caller's thread; true maps to code 12 and
		// false to 13.
		MatrixChannelAgent.getInstance().getRealnameStatus(mActivity, new ChannelBaseAggent.AuthRealnameCallback() {
			@Override
			public void authCallback(boolean ret,String status) {
				actionResult(ret ? UserWrapper.ACTION_RET_AUTH_REALNAME_SUCCESS : UserWrapper.ACTION_RET_AUTH_REALNAME_FAIL, status);
			}
		});
	}

	@Override
	public void authRealname() {
		MatrixChannelAgent.getInstance().authRealname(mActivity, new ChannelBaseAggent.AuthRealnameCallback() {
			@Override
			public void authCallback(boolean ret,String status) {
				actionResult(ret ? UserWrapper.ACTION_RET_AUTH_REALNAME_SUCCESS : UserWrapper.ACTION_RET_AUTH_REALNAME_FAIL, status);
			}
		});
	}
}
