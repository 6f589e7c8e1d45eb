/*
 * Manages a draggable overlay window that shows the alert bubble above other apps. The constructor
 * inflates the AlertWindowView and prepares the window parameters. showInfo sets the icon for an
 * entry and attaches the window at an edge if it is hidden. On release, a tap opens
 * AlertWindowActivity and hides the overlay, while a drag snaps the bubble to the nearer side
 * within a quarter screen height of the center. updateWindow and hide keep the attached flag in
 * step with the WindowManager.
 */
package com.baidu.androidstore.entrance.alertwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;

public class FloatingAlertWindow {
    private Context appContext;
    private WindowManager windowManager;

    private AlertWindowView alertView;
    private boolean attached;

    private int statusBarHeight = 0;
    private boolean alignRight = true;

    /**
     * Bounds for snapped y offsets, measured from the vertical center; on a 1920 pixel tall screen
     * they are -480 and 480.
     */
    private final int minY, maxY;

    int screenWidth, screenHeight;

    private AlertWindowInfo info;

    /** 垂直方向上的偏移 */
    int topY = 0;

    WindowManager.LayoutParams layoutParams;

    public FloatingAlertWindow(Context context) {
        appContext = context.getApplicationContext();
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Sixty percent of the paging slop, so a slightly smaller movement already counts as a
        // drag.
        touchSlop = (int) (ViewConfigurationCompat.getScaledPagingTouchSlop(vc) * 0.6F);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        minY = -screenHeight / 4;
        maxY = screenHeight / 4;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        initView();
    }

    /**
     * Only horizontal gravity is set, so the window is centered vertically and y shifts it from
     * the center; that is why y is clamped to minY..maxY. For example, offsetY 600 becomes 480 on
     * a 1920 pixel screen. x goes to 0 so the window sits against the chosen edge, and the left
     * edge uses the flipped background.
     */
    private void snapTo(boolean right, int offsetY) {
        if (layoutParams == null) {
            return;
        }

        int y = offsetY;
        if (offsetY <= minY) {
            y = minY;
        } else if (offsetY >= maxY) {
            y = maxY;
        }

        int x = 0;

        layoutParams.x = x;
        layoutParams.y = y;
        if (right) {
            layoutParams.gravity = Gravity.RIGHT;
            alertView.setFlipped(false);
        } else {
            layoutParams.gravity = Gravity.LEFT;
            alertView.setFlipped(true);
        }
        updateWindow();
    }

    int touchSlop;

    float downX, downY, downRawX, downRawY;
    boolean dragging;

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alertView = (AlertWindowView) inflater.inflate(R.layout.alert_window, null);
        final int w = (int) appContext.getResources().getDimension(R.dimen.alert_window_width);
        // The square view floats over other apps as TYPE_PHONE. NOT_FOCUSABLE and NOT_TOUCH_MODAL
        // keep keys and touches outside the bubble going to the app below.
        layoutParams = new WindowManager.LayoutParams(w, w);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.alpha = 1.0f;
        layoutParams.width = w;
        layoutParams.height = w;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        alertView.setOnTouchListener(touchListener);
    }

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean touched = false;
            // Gravity is switched to top-left on every event so that drag's x and y are absolute
            // screen positions, not offsets from an edge or from the center.
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    dragging = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Subtracting the touch offset inside the view keeps the finger on the same
                    // point of the bubble. The window follows even inside the slop; only the
                    // dragging flag waits for it.
                    int x = (int) (event.getRawX() - downX);
                    int tempY = (int) (event.getRawY() - downY);
                    drag(x, tempY);
                    float dx = event.getRawX(), dy = event.getRawY();
                    // Dragging becomes true once the finger has moved at least touchSlop from the
                    // down point along either axis, and it stays true until release.
                    if (Math.abs(dx - downRawX) < touchSlop && Math.abs(dy - downRawY) < touchSlop) {
                        return touched;
                    }
                    dragging = true;
                    return touched;
                }
                case MotionEvent.ACTION_UP: {
                    if (!dragging) {
                        // A release without a drag counts as a tap: the activity opens and the
                        // overlay is removed.
                        openAlert();
                        hide();
                    } else {
                        float x = event.getRawX(), tempY = event.getRawY();
                        // Converts the release point into the center-based offset that snapTo
                        // expects; for example, rawY 1400 on a 1920 screen gives 440. The side is
                        // chosen by comparing rawX with half the width, and topY is kept for the
                        // next showInfo.
                        topY = (int) (tempY - screenHeight / 2);
                        if (x > screenWidth / 2) {
                            snapTo(true, topY);
                        } else {
                            snapTo(false, topY);
                        }
                        dragging = false;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            return true;
        }
    };

    /**
     * Does nothing without an info. createIntent adds NEW_TASK, which a start from an application
     * context needs. The click is then reported to AlertWindowManager with the resource id and
     * type.
     */
    final void openAlert() {
        if (info != null) {
            ActionDataManager.addInt(appContext, 68131319, info.type);
            Intent intent = AlertWindowActivity.createIntent(appContext, info);
            appContext.startActivity(intent);

            AlertWindowManager.getInstance().recordClick(info.resourceId, info.type);
        }
    }

    /**
     * The first call adds the view and later calls only move it. Exceptions are printed and
     * swallowed; because attached is set only after addView returns, a failed add is tried again
     * on the next call.
     */
    private void updateWindow() {
        try {
            if (attached) {
                windowManager.updateViewLayout(alertView, layoutParams);
            } else {
                windowManager.addView(alertView, layoutParams);
                attached = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the view only when attached, so repeated calls do nothing more.
     */
    public void hide() {
        if (attached) {
            windowManager.removeView(alertView);
        }
        attached = false;
    }

    /**
     * 拖动窗口位置
     */
    public void drag(int x, int y) {
        // 窗口的拖动应包含状态栏
        if (statusBarHeight == 0) {
            // The top of the visible display frame is used as the status bar height and cached
            // once it is non-zero; while it stays zero, it is measured again on each drag.
            View rootView = alertView.getRootView();
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            statusBarHeight = r.top;
        }
        layoutParams.x = x;
        // Raw touch coordinates count from the top of the screen, so the status bar height is
        // subtracted to keep the window under the finger.
        layoutParams.y = y - statusBarHeight;
        updateWindow();
    }

    /**
     * Types 45, 47 and 1 get their own icons and every other type gets the activity icon.
     * AlertWindowInfo does not override equals, so the repeat statistic fires only when the same
     * object is passed again. A null info skips the icon and clears info, after which a tap opens
     * nothing, but the window is still attached.
     */
    public void showInfo(AlertWindowInfo newInfo) {
        if (newInfo != null && alertView != null) {
            switch (newInfo.type) {
                case 45:
                    // 显示升级引导
                    alertView.setIcon(R.drawable.alert_menu_update);
                    break;
                case 47:
                    alertView.setIcon(R.drawable.alert_menu_clean);
                    break;
                case 1:
                    alertView.setIcon(R.drawable.alert_menu_recommend_app);
                    break;
                default:
                    // 显示普通活动
                    alertView.setIcon(R.drawable.alert_menu_activity);
                    break;
            }
        }
        if (newInfo != null && newInfo.equals(info)) {
            ActionDataManager.addInt(appContext, 68131315, newInfo.type);
        }
        info = newInfo;

        // 窗口未显示时贴边显示
        if (!attached) {
            // alignRight is never changed, so a newly shown bubble always returns to the right
            // edge at the last released height.
            snapTo(alignRight, topY);
        }
    }

    public boolean isShowing() {
        return attached;
    }
}
