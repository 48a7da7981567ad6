/*
 * Implements a simulated channel for the SDK. Login and account switching offer two test accounts
 * as dialog buttons, and payment shows a success/failure dialog; on success it requests an order
 * number and then a simulated payment. The record* calls pass straight through to
 * StatisticWrapper. initSDK must run first because it sets mActivity, which every other method
 * uses instead of its own Activity argument. It also registers lifecycle hooks that show, hide and
 * destroy the float menu according to the login flag.
 */
package com.kf.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.kf.framework.callback.InitCallback;
import com.kf.framework.callback.OrderCallback;
import com.kf.framework.callback.PayCallback;
import com.kf.framework.callback.UserCallback;
import com.kf.framework.floatView.FloatMenu;
import com.kf.widget.dialog.DialogUtil;
import com.kf.widget.dialog.KFAlertDialog;

import java.util.HashMap;
import java.util.Hashtable;

public class MatrixChannelAgent extends ChannelBaseAggent {
	/**
	 * Single shared agent; UserKF reaches every channel call through getInstance(), so login, init
	 * and float-menu state all live on this one object.
	 */
	private static MatrixChannelAgent instance = null;
	/**
	 * Built on the first showFloatMenu call and reused after that; it stays null until then, which
	 * is why hide and destroy check it.
	 */
	private FloatMenu floatMenu;
	public static MatrixChannelAgent getInstance() {
		if (instance == null) {
			instance = new MatrixChannelAgent();
		}
		return instance;
	}

	@Override
	public void initSDK(Context context, Hashtable<String, String> developerInfo, InitCallback callback) {
		// mInited is set by UserKF's init success callback, not here, so a second call made before
		// that callback arrives runs the whole setup again.
		if(mInited)
			return;
		// The context must be an Activity or this cast throws ClassCastException; this field is
		// the activity every later dialog is built on.
		mActivity = (Activity) context;
		// Records the channel version and name in the shared developer info; UserKF.getChannel
		// reads the "channel" entry back.
		SDKPluginWrapper.addDeveloperInfo("channelSdkVersion", "3.0.1");//统一渠道版本
		SDKPluginWrapper.getDeveloperInfo().put("channel", "matrix");
		// Init completes asynchronously: the version-check response listener receives the
		// callback, and on a network error UserWrapper falls back to produceSession with the same
		// callback.
		UserWrapper.checkSdkVersionAndNeedUpdate((Activity) context,callback);
		// Lifecycle events forwarded by SDKPluginWrapper; only resume, pause, stop and destroy do
		// any work.
		SDKPluginWrapper.setActivityCallback(new IActivityCallback() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {

			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {

			}

			@Override
			public void onResume() {
				// Resume stamps a session start time if needed, then shows the menu only when
				// logged in.
				UserWrapper.onResume(mActivity);
				showFloatMenu();
			}

			@Override
			public void onPause() {
				// UserWrapper.onPause is empty, so hiding the float menu is the only effect of a
				// pause.
				UserWrapper.onPause(mActivity);
				hideFloatMenu();
			}

			@Override
			public void onRestart() {

			}

			@Override
			public void onBackPressed() {

			}

			@Override
			public void onNewIntent(Intent intent) {

			}

			@Override
			public void onStop() {
				// Reports elapsed session time once the whole app has left the foreground.
				UserWrapper.onStop(mActivity);
			}

			@Override
			public void onDestroy() {
				destroyFloatMenu();
			}
		});
	}

	@Override
	public void userLogin(Activity context, final UserCallback callback) {
		// Positive reports failure at once; negative and neutral call simulateLogin with type 0 or
		// 1, whose result reaches the callback after the request returns. Dismissing with the back
		// key calls no callback at all.
		Dialog ad = new AlertDialog .Builder(mActivity).setTitle("登录").
				setPositiveButton("登录失败", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onFail(UserWrapper.ACTION_RET_LOGIN_FAIL, "登录失败");
						dialog.dismiss();
					}
				}).setNegativeButton("账号一", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserWrapper.simulateLogin(0, callback);
						dialog.dismiss();
					}
				}).setNeutralButton("账号二", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserWrapper.simulateLogin(1,callback);
						dialog.dismiss();
					}
				}).create();
		ad.setCancelable(true);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	@Override
	public void pay(Activity context, final HashMap<String, Object> payParams, final PayCallback payCallback) {
		// The amount is read only for display; a missing "amount" shows as "null". Cancel reports
		// PAYRESULT_FAIL directly.
		new KFAlertDialog(mActivity,1).setTitleText("模拟支付").setCancelable(true)
		.setContentText("支付金额:"+payParams.get("amount")).showCancelButton(true).setCancelText("支付失败").setConfirmText("支付成功")
		.setConfirmClickListener(new KFAlertDialog.OnKFDialogClickListener() {
			@Override
			public void onClick(final KFAlertDialog kfAlertDialog) {
				// The dialog is dismissed right after the order request starts, not when it
				// finishes, so the result arrives later through payCallback.
				PayWrapper.getOrderId(payParams, new OrderCallback() {

					@Override
					public void getOrderSuccess(int status,HashMap<String, Object> infoMap) {
						HashMap<String, Object> params = new HashMap<String, Object>();
						// The reply must contain "order_no", or toString throws
						// NullPointerException inside this callback; its value is renamed to
						// "orderid" for simulatePay.
						params.put("orderid",infoMap.get("order_no").toString());
						PayWrapper.simulatePay(params, payCallback);
					}

					@Override
					public void getOrderFail(int status, String message) {
						// The original payParams go back with the failure so the caller can tell
						// which payment failed.
						payCallback.onFail(PayWrapper.PAYRESULT_ORDERNO_FAIL, message,payParams);
					}
				});
				kfAlertDialog.dismiss();
			}
		}).setCancelClickListener(new KFAlertDialog.OnKFDialogClickListener() {
			@Override
			public void onClick(KFAlertDialog kfAlertDialog) {
				payCallback.onFail(PayWrapper.PAYRESULT_FAIL, "支付失败",payParams);
				kfAlertDialog.dismiss();
			}
		}).show();
	}


	@Override
	public void logout(Activity activity, UserCallback callback) {
		// No server call: the flag is cleared and success is reported synchronously, every time.
		mLogined = false;
		callback.onSuccess(UserWrapper.ACTION_RET_LOGOUT_SUCCESS, "注销成功!",null);
	}

	@Override
	public void changeAccount(Activity activity, final UserCallback callback) {
		// Same two test accounts as userLogin but with the change-account failure code; the dialog
		// keeps its default cancel behaviour, and a back-key cancel gives no callback.
		Dialog ad = new  AlertDialog .Builder(mActivity).setTitle("切换账号").
				setPositiveButton("切换失败", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onFail(UserWrapper.ACTION_RET_CHANGE_ACCOUNT_FAIL, "切换账号失败");
						dialog.dismiss();
					}
				}).setNegativeButton("账号一", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserWrapper.simulateLogin(0,callback);
						dialog.dismiss();
					}
				}).setNeutralButton("账号二", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UserWrapper.simulateLogin(1,callback);
						dialog.dismiss();
					}
				}).create();
		ad.show();

	}


	@Override
	public void exitDialog(Activity context, UserCallback callback) {
		// UserKF's success handler for this dialog destroys the float menu and clears its own
		// login flag.
		DialogUtil.showExitDialog(mActivity, callback);
	}

	@Override
	public void exit() {
		//在这里做回收工作
		mLogined = false;
	}

	@Override
	public void userCenter(Activity context) {//显示
		// Opens the account detail screen on mActivity, not on the passed context.
		KFFloatViewDetailActivity.launch(mActivity);
	}

	@Override
	public void recordLogin(HashMap<String, Object> infoMap) {
		// The record* methods forward the info map unchanged to StatisticWrapper.
		StatisticWrapper.recordLogin(infoMap);
	}

	@Override
	public void recordRoleUp(HashMap<String, Object> infoMap) {
		StatisticWrapper.recordRoleUp(infoMap);
	}


	@Override
	public void recordRoleCreate(HashMap<String, Object> infoMap) {
		StatisticWrapper.recordRoleCreate(infoMap);
	}

	@Override
	public void recordBtnClicked(HashMap<String, Object> infoMap) {
		StatisticWrapper.recordBtnClicked(infoMap);
	}

	@Override
	public void recordPay(HashMap<String, Object> infoMap) {
		StatisticWrapper.recordPay(infoMap);
	}

	@Override
	public void recordServerRoleInfo(HashMap<String, Object> infoMap) {
		StatisticWrapper.recordServerRoleInfo(infoMap);
	}

	public void showFloatMenu(){
		if(floatMenu==null){
			// Built from the application context, so the same menu outlives the activity that
			// first showed it.
			floatMenu=new FloatMenu.Builder(mActivity.getApplicationContext()).build();
		}
		// Checking the login flag here means the resume hook keeps the menu hidden after a logout.
		if(ismLogined()){
			floatMenu.show();
		}else{
			hideFloatMenu();
		}
	}

	public void hideFloatMenu(){
		if(floatMenu!=null){
			floatMenu.hide();
		}
	}

	public void destroyFloatMenu(){
		if(floatMenu!=null){
			floatMenu.destroy();
		}
	}

}
