/*
 * A launcher splash screen that plays a fade on a logo and then opens the game activity, which is
 * loaded by class name. On creation it starts deep-link, login-filter, account-transfer and
 * location setup. When the fade ends it shows the wake link and starts the game, but only if the
 * login filter allows it and the transfer dialog is closed. Tapping the logo three times opens
 * TransferCheckDialog. Either action there records an operation type in AccountTransferManager and
 * continues into the game if the fade has already ended.
 */
package com.milenor.wake;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kf.utils.KFLog;
import com.milenor.account.AccountTransferManager;
import com.milenor.account.SplashHandler;
import com.milenor.transfer.TransferCheckDialog;
import com.milenor.loginfilter.LoginFilter;
import com.milenor.location.LocationService;

/**
 * SDK接入界面是一个开屏页面，带有延时时长。
 */
public class SplashKFActivity extends Activity implements View.OnClickListener {

	private ImageView logoView;
	private Animation fadeAnimation;
	/**
	 * Counts logo taps toward the three-tap threshold; resetClickCount sets it back to 0.
	 */
	private int clickCount = 0;
	private TransferCheckDialog transferCheckDialog;
	private SplashHandler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(getResources().getIdentifier("plugin_splash_kf", "layout", getPackageName()));
        handler = new SplashHandler(this);
        transferCheckDialog = new TransferCheckDialog(this);
        // Fades from 60% to full opacity once. With a repeat count of 0 the REVERSE mode never
        // applies, and fillAfter keeps the final opaque state.
        fadeAnimation = new AlphaAnimation(0.6f, 1.0f);
        fadeAnimation.setRepeatMode(Animation.REVERSE);
        fadeAnimation.setRepeatCount(0);
        fadeAnimation.setFillAfter(true);
        logoView = (ImageView) findViewById(getResources().getIdentifier("plugin_splash_kf_img", "id", getPackageName()));
        if (logoView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            RelativeLayout layout = (RelativeLayout) inflater.inflate(getResources().getIdentifier("plugin_splash_kf_layout", "id", getPackageName()), null);
            logoView = (ImageView) layout.getChildAt(0);
        }
        // set splash
        int splashId = getResources().getIdentifier("plugin_splash_kf", "drawable", getPackageName());
        // With a splash drawable present the fade lasts 3500 ms; otherwise it lasts 1500 ms over
        // the layout's default image.
        if (splashId > 0) {
            logoView.setImageResource(splashId);
            fadeAnimation.setDuration(3500);
        } else {
            fadeAnimation.setDuration(1500);
        }
        logoView.setAnimation(fadeAnimation);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The wake link is shown before the login check. If the filter refuses, the
                // activity stays on the splash. If the transfer dialog is open, the game starts
                // later from the dialog's button handlers instead.
                WakeLinkManager.getInstance().showWakeLink(SplashKFActivity.this);
                boolean isAllowed = LoginFilter.getInstance().isLoginAllowed(SplashKFActivity.this);
                if (isAllowed) {
                    if (!transferCheckDialog.isShowing()) {
                        startGameActivity();
                    }
                }
            }
        });
        // set click listener
        logoView.setOnClickListener(this);
        // set dialog click listener
        transferCheckDialog.setCodeClickListener(this);
        // One listener serves the logo and both dialog buttons; onClick tells them apart by view
        // id.
        transferCheckDialog.setBindClickListener(this);

        WakeLinkManager.getInstance().initDeepLink(this);
        LoginFilter.getInstance().init(this);
        // load account transfer setting
        AccountTransferManager.getInstance().loadTransferSetting(this);
        // init location
        LocationService.locate(this);
    }
	
	/**
	 * 接入Activity需要调用此函数来进入游戏正常界面
	 */
	public void startGameActivity(){
		try {
			KFLog.i("kf_framework", this.getClass().getSimpleName() + "----------startGameActivity-----------------");
            startActivity(new Intent(this, Class.forName("com.kf.framework.SplashActivity")));
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Once the usage-access prompt has been shown, coming back to this activity skips the rest
        // of the splash and goes straight to the game.
        if (WakeLinkManager.getInstance().isUsageAccessPrompted()) {
            startGameActivity();
        }
	}
	
	@Override
	protected void onPause() {
		KFLog.i("kf_framework", this.getClass().getSimpleName() + "----------onPause-----------------");
		super.onPause();
	}
	
	@Override
    protected void onStop() {
        super.onStop();
        KFLog.i("kf_framework", this.getClass().getSimpleName() + "----------onStop-----------------");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 888 is handled. Location setup runs again when fine location is among
        // the granted permissions.
        if (requestCode == 888) {

            for (int index = 0; index < permissions.length; index++) {
                if (permissions[index].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                        && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    LocationService.locate(this);
                }
            }
		}
	}

    public void resetClickCount() {
        this.clickCount = 0;
    }

    @Override
    public void onClick(View v) {
        // Taps 1 and 2 re-arm message 257 for 500 ms later and replace any pending one. The third
        // tap cancels it, disables the logo and shows the dialog. For example, taps at 0, 300 and
        // 600 ms open the dialog if the count wasn't reset in between.
        if (v.getId() == logoView.getId()) {
            clickCount++;
            if (clickCount < 3) {
                handler.removeMessages(257);
                handler.sendEmptyMessageDelayed(257, 500);
            } else {
                // Dialog
                KFLog.d("kf_framework", this.getClass().getSimpleName() + "Player onClick time = " + clickCount + " ------ now request for transfer setting");
                handler.removeMessages(257);
                logoView.setClickable(false);
                transferCheckDialog.show();
            }
        } else if (v.getId() == transferCheckDialog.getCodeButtonId()) {
            Toast.makeText(this, "提交成功，请登录游戏后继续操作", Toast.LENGTH_LONG).show();
            AccountTransferManager.getInstance().setOperationType("GET_TRANSFER_CODE");
            boolean isAllowed = LoginFilter.getInstance().isLoginAllowed(this);
            // If the fade is still running, onAnimationEnd starts the game later, because by then
            // the dialog has been dismissed.
            if (isAllowed && fadeAnimation.hasEnded()) {
                startGameActivity();
            }
            transferCheckDialog.dismiss();
        } else if (v.getId() == transferCheckDialog.getBindButtonId()) {
            Toast.makeText(this, "提交成功，请登录游戏后继续操作", Toast.LENGTH_LONG).show();
            // Same flow as the code button; only the operation type recorded for later handling
            // differs.
            AccountTransferManager.getInstance().setOperationType("BIND_TRANSFER_CODE");
            boolean isAllowed = LoginFilter.getInstance().isLoginAllowed(this);
            if (isAllowed && fadeAnimation.hasEnded()) {
                startGameActivity();
            }
            transferCheckDialog.dismiss();
        }
    }
}
