/*
 * Keeps a small logo image floating above other apps as its own overlay window, added through
 * WindowManager when the service is created and removed when it is destroyed. Dragging moves it,
 * and on release it slides to the nearest left or right screen edge; a confirmed single tap opens
 * KFFloatViewDetailActivity. The window uses center gravity, so layoutParams.x and y are offsets
 * from the screen center. That is why every position calculation needs the cached screen size,
 * which is swapped when orientation changes. Start intents show or hide the image through the
 * float_view_visible extra.
 */
package com.kf.framework;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.kf.framework.util.MiscUtil;

public class KFFloatViewService extends Service implements View.OnTouchListener {

    private ImageView floatView;

    /**
     * Base size in dp; initFloatView overwrites both values with the pixel size for two thirds of
     * it, 36 * 2 / 3 = 24 dp.
     */
    private int viewWidth = 36;
    private int viewHeight = 36;

    private int statusBarHeight = 0;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private int screenWidth;
    private int screenHeight;

    /**
     * Absolute screen coordinates of the latest touch event, refreshed on every event before
     * updatePosition reads them.
     */
    private float rawX;
    private float rawY;
    /**
     * Where inside the view the finger went down, so dragging keeps that same point under the
     * finger instead of jumping the view's corner to it.
     */
    private float touchOffsetX;
    private float touchOffsetY;

    private IBinder binder = new LocalBinder();

    private GestureDetector gestureDetector;

    public class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initFloatView();
    }

    @Override
    public void onDestroy() {
        windowManager.removeView(floatView);
        floatView = null;
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service; the view created in
        // onCreate is kept as it is.
        if (intent == null) {
            return START_STICKY;
        }
        // The extra defaults to true, so an intent without it shows the view.
        if (intent.getBooleanExtra("float_view_visible", true)) {
            if (floatView != null) {
                floatView.setVisibility(View.VISIBLE);
            }
        } else {
            if (floatView != null) {
                floatView.setVisibility(View.INVISIBLE);
            }
        }

        if (floatView == null) {
            initFloatView();
        } else {
            setLogoImage(floatView);
        }

        return START_STICKY;
    }

    private void initFloatView() {
        viewWidth = MiscUtil.dpToPx(getApplicationContext(), viewWidth * 2 / 3);
        viewHeight = MiscUtil.dpToPx(getApplicationContext(), viewHeight * 2 / 3);
        statusBarHeight = MiscUtil.getStatusBarHeight(getApplicationContext());
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);

        DisplayMetrics display = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(display);
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable leaves key input with the app underneath, and not touch modal lets touches
        // outside the small window reach the windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.x = MiscUtil.getScreenWidth() / 2;

        gestureDetector = new GestureDetector(this, new GestureListener());

        floatView = new ImageView(getApplicationContext());
        setLogoImage(floatView);

        floatView.setOnTouchListener(this);

        if (floatView.getParent() == null) {
            windowManager.addView(floatView, layoutParams);
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: // 手指移动的时候更新小球的位置
                updatePosition();
                break;
            case MotionEvent.ACTION_UP: // 手指松开的时候, 更新位置并贴靠到屏幕边
                updatePosition();
                snapToEdge();
                break;
        }

        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 更新floatView的位置
     */
    private void updatePosition() {
        // Converts the touch to a center-based offset. Raw position minus touch offset gives the
        // view's left edge, plus half the width gives its center, and minus half the screen width
        // gives the offset. For screenWidth 1080, rawX 800, touchOffsetX 20 and viewWidth 48: 800
        // - 540 - 20 + 24 = 264. The y line also subtracts half the status bar height.
        layoutParams.x = ((int) rawX - screenWidth / 2) - (int) touchOffsetX + viewWidth / 2;
        layoutParams.y = ((int) rawY - screenHeight / 2) - (int) touchOffsetY + viewHeight / 2 - statusBarHeight / 2;
        windowManager.updateViewLayout(floatView, layoutParams);
    }

    /**
     * 贴靠到屏幕边
     */
    private void snapToEdge() {
        // Moves in 5 px steps toward the side the view is on, with x = 0 counting as left. With
        // screenWidth 1080 the bound is 535, so x = -100 takes 87 steps and stops at -535.
        while (layoutParams.x <= 0 && layoutParams.x > -screenWidth / 2 + 5) {
            layoutParams.x -= 5;
            windowManager.updateViewLayout(floatView, layoutParams);
        }

        while (layoutParams.x > 0 && layoutParams.x < screenWidth / 2 - 5) {
            layoutParams.x += 5;
            windowManager.updateViewLayout(floatView, layoutParams);
        }
    }


    /**
     * 在屏幕旋转的时候会调用到
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Swaps the cached width and height without a temporary, and only when they disagree
            // with the new orientation. For width 1080 and height 1920 the steps give 3000, then
            // height 1080, then width 1920.
            if (screenHeight > screenWidth) {
                screenWidth = screenWidth + screenHeight;
                screenHeight = screenWidth - screenHeight;
                screenWidth = screenWidth - screenHeight;
            }
        } else if (screenWidth > screenHeight) {
            screenWidth = screenWidth + screenHeight;
            screenHeight = screenWidth - screenHeight;
            screenWidth = screenWidth - screenHeight;
        }

        super.onConfigurationChanged(newConfig);
    }

    public void setLogoImage(ImageView imageView){
        imageView.setImageResource(R.mipmap.sdk_channel_logo);
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            KFFloatViewDetailActivity.launch(getApplicationContext());
            return super.onSingleTapConfirmed(e);
        }

    }

}
