/*
 * Full-screen, title-less screen with two panels: userCenter hides the first panel and shows the
 * second, and backToRoot swaps them back. The remaining handlers close the screen, some after
 * logging out or switching account through the MILENORUser singleton.
 */
package com.kf.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kf.framework.java.MILENORUser;

public class KFFloatViewDetailActivity extends Activity {

    private View firstPanel;
    private View secondPanel;

    public static void launch(Context context) {
        Intent intent = new Intent(context, KFFloatViewDetailActivity.class);
        // Starting an activity from a non-Activity context, such as the application context the
        // float service passes in, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kf_float_detail);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        firstPanel = findViewById(R.id.panel1);
        secondPanel = findViewById(R.id.panel2);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void clickOnLayout(View v) {
        finish();
    }

    public void logOut(View v) {
        MILENORUser.getInstance().logout();
        finish();
    }

    public void userCenter(View v) {
        // INVISIBLE rather than GONE keeps the hidden panel's space in the layout; both swap
        // handlers rely on onCreate having found panel1 and panel2.
        firstPanel.setVisibility(View.INVISIBLE);
        secondPanel.setVisibility(View.VISIBLE);
    }

    public void close(View v) {
        finish();
    }

    public void changeAccount(View v) {
        MILENORUser.getInstance().changeAccout();
        finish();
    }

    public void backToRoot(View v) {
        firstPanel.setVisibility(View.VISIBLE);
        secondPanel.setVisibility(View.INVISIBLE);
    }

}
