/*
 * Drives the splash screen UI. bindViews looks up the views, registers click handling and asks
 * SplashScreenLoader to choose an image, and the loader calls back onResult with the kind of image
 * to show. Each branch schedules message 1001, and that message, the skip button or a failed ad
 * jump all lead to finishOrSkip. finishOrSkip waits while AppStore reports pending tasks, may open
 * the must-have popup instead, and otherwise starts MainActivity and finishes the activity.
 * release cancels the pending message and recycles the bitmap.
 */
package com.baidu.androidstore.entrance.splashscreen;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.AppStore;
import com.baidu.androidstore.R;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.config.SplashPrefs;
import com.baidu.androidstore.entrance.splashscreen.callback.SplashCallback;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.ui.musthave.MustHavePopupController;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.DrawableUtils;
import com.baidu.androidstore.utils.Logger;

/**
 * Splash Screen控制器。
 */
public class SplashScreenController implements OnClickListener, SplashCallback {
    /**
     * bindViews registers this controller as the click listener of both views, and onClick tells
     * them apart by id.
     */
    private static final int[] clickableViewIds = new int[] {
             R.id.ac_screen_skip_btn,// 跳过按钮
             R.id.iv_splash_screen // 广告图片
     };

    private FragmentActivity activity;

    private View rootView;

    private FrameLayout launcherLayout;

    private TextView skipButton;

    private ImageView splashImage;

    private SplashScreenLoader loader;

    /**
     * Kept so release can recycle the decoded bitmap.
     */
    private Bitmap splashBitmap;
    private MustHavePopupController mustHaveDialog;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    finishOrSkip();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示need have弹框，如果需要
     * 
     * @return true 正在显示或有弹出，false没有执行
     */
    private boolean showMustHaveIfNeeded() {
        // Returns true both when the dialog is already showing and when it has just been opened,
        // which keeps finishOrSkip from navigating away beneath it. A new dialog is created only
        // when isShowMustHavePopup returns false and the network is available.
        if (!isMustHaveShowing()) {
            if (!AppConfig.getInstance(activity).isShowMustHavePopup() && DeviceUtils.isNetworkAvailable(activity)) {
                Logger.log("MustHavePopupController", "showMainMustHave");
                mustHaveDialog = new MustHavePopupController(activity,
                        44927);
                mustHaveDialog.show();
                return true;
            }
            return false;
        }
        return true;
    }

    public SplashScreenController(FragmentActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    /**
     * View绑定在Activity执行完之后。
     */
    public void bindViews() {
        // Must run after the root view is inflated. The loader call at the end invokes onResult
        // synchronously, so the views have to be bound first.
        skipButton = (TextView) rootView.findViewById(R.id.ac_screen_skip_btn);
        splashImage = (ImageView) rootView.findViewById(R.id.iv_splash_screen);
        launcherLayout = (FrameLayout) rootView.findViewById(R.id.fl_launcher_layout);

        for (int id : clickableViewIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        loader = new SplashScreenLoader(this);
        loader.resolveOverlay(activity);
    }

    @Override
    public void onResult(int id, int showTime, String filePath) {
        // The ids come from SplashScreenLoader.resolveOverlay: 1 is the activity image (clickable,
        // with a skip button), 2 is the festival image (not clickable) and 0 is the bundled
        // offline image.
        switch (id) {
            case 2:
                // 设置节日图
                splashImage.setClickable(false);
                splashBitmap = SplashImageUtils.loadBitmap(filePath);
                splashImage.setImageBitmap(splashBitmap);
                splashImage.setVisibility(View.VISIBLE);
                if (showTime > 0) {
                    // 显示的时间大于0
                    if (showTime >= 6000) {
                        // Display time is capped at 6000 ms. For example, showTime 8000 waits 6000
                        // ms, 2500 waits 2500 ms, and zero or a negative value falls back to 3000
                        // ms.
                        showTime = 6000;
                    }
                    // 有时间设置显示时间
                    handler.sendEmptyMessageDelayed(1001, showTime);
                } else {
                    // 默认一个显示时间，让用户能看清
                    handler.sendEmptyMessageDelayed(1001,
                            3000L);
                }
                break;
            case 1:
                // 设置活动图
                splashImage.setClickable(true);
                splashBitmap = SplashImageUtils.loadBitmap(filePath);
                splashImage.setImageBitmap(splashBitmap);
                skipButton.setVisibility(View.VISIBLE);
                splashImage.setVisibility(View.VISIBLE);
                // 此处需要根据设置的显示时间来确定显示时间，
                if (showTime > 0) {
                    // 有时间设置显示时间
                    if (showTime >= 6000) {
                        showTime = 6000;
                    }
                    handler.sendEmptyMessageDelayed(1001, showTime);
                } else {
                    // 默认一个显示时间，让用户能看清
                    handler.sendEmptyMessageDelayed(1001,
                            3000L);
                }
                break;
            case 0:
                // 直接显示off-line版本的图
                splashImage.setClickable(false);
                // The offline image waits a fixed 1500 ms and ignores showTime.
                DrawableUtils.setImage(splashImage, R.drawable.ac_screen_offline);
                splashImage.setVisibility(View.VISIBLE);
                launcherLayout.setBackgroundResource(R.drawable.launcher_bg);
                // 默认一个显示时间，让用户能看清
                handler.sendEmptyMessageDelayed(1001,
                        1500L);
            default:
                break;
        }
    }

    /**
     * 结束或者跳过当前的闪屏。
     */
    public synchronized void finishOrSkip() {
        // While AppStore.hasPendingTasks() is true, the finish is retried every 500 ms.
        if (AppStore.hasPendingTasks()) {
            // 稍后再次尝试
            handler.sendEmptyMessageDelayed(1001,
                    500L);
        } else {
            // 显示need-have弹框
            if (!showMustHaveIfNeeded() && !activity.isFinishing()) {
                // Navigation happens only when no popup is showing or was just opened and the
                // activity isn't already finishing. Because finish() makes isFinishing true, a
                // later timer or skip call doesn't launch MainActivity a second time.
                IntentLauncher.startActivity(activity, MainActivity.class);
                activity.finish();
            }
        }
    }

    /**
     * 跳转到广告页面。
     */
    public void showSplashAd() {
        // The overlay is the activity-image data parsed by the loader's hasCurrentOverlay. Its
        // type, name, serial and params are copied into a BannerInfoOv so the usual banner jump
        // can handle it.
        if (loader != null) {
            SplashScreenOv overlay = loader.getOverlay();
            int type = overlay.getType();
            String name = overlay.getName();
            String serial = overlay.getSerial();
            String params = overlay.getParams();
            // 将splash数据转化成banner/popup的形式，然后进行跳转
            final BannerInfoOv topic = new BannerInfoOv();
            topic.setType(type);
            topic.setName(name);
            topic.setSerial(serial);
            topic.setParams(params);
            // When the jump returns false, the splash finishes normally. Either way the image is
            // marked clicked, which makes hasCurrentOverlay reject it on later launches until
            // resetSplashState runs.
            boolean b = PageJumper.jumpToBanner(activity, topic, 28, 0);
            if (b == false) {
                finishOrSkip();
            }
            SplashPrefs.getInstance(activity).setActiveIsClicked(true);
        }
    }

    public void release() {
        // After this, showSplashAd and the skip counter do nothing, because both check that loader
        // is non-null.
        if (handler != null) {
            handler.removeMessages(1001);
        }
        if (splashBitmap != null) {
            splashBitmap.recycle();
            splashBitmap = null;
        }
        if (loader != null) {
            loader = null;
        }
        if(mustHaveDialog != null) {
            mustHaveDialog.release();
        }
    }

    /**
     * 判断MustHave弹框是显示状态
     * 
     * @return If false, not showing
     */
    public boolean isMustHaveShowing() {
        // Null until showMustHaveIfNeeded has created a dialog.
        if (mustHaveDialog != null) {
            return mustHaveDialog.isShown();
        }
        return false;
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Any click first cancels the scheduled auto-finish, so the timer can't fire during the
        // jump or skip.
        if (handler != null) {
            handler.removeMessages(1001);
        }
        switch (v.getId()) {
            case R.id.iv_splash_screen:
                // 进入活动页面
                showSplashAd();
                ActionDataManager.putInt(activity,
                        82331125);
                break;
            case R.id.ac_screen_skip_btn:
                // 退出闪屏界面
                finishOrSkip();
                // Each skip raises the stored skip count; once it reaches 3, hasCurrentOverlay
                // stops accepting the activity image.
                if (loader != null) {
                    // 更新次数
                    loader.incrementShowCount();
                    ActionDataManager.putInt(activity,
                            82331126);
                }
                break;
            default:
                break;
        }
    }

}
