/*
 * Chooses which splash image to show from JSON stored in SplashPrefs and reports the choice to a
 * SplashCallback. resolveOverlay tries the activity image first, then the festival image, then the
 * offline fallback, and clears the stored JSON of each kind it rejects. The has* checks fill
 * filePath and showTime as a side effect, so whichever check succeeded last decides the values
 * passed to the callback.
 */
package com.baidu.androidstore.entrance.splashscreen;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.config.SplashPrefs;
import com.baidu.androidstore.entrance.splashscreen.callback.SplashCallback;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonHelper;

/**
 * Splash Screen Loader
 */
public class SplashScreenLoader {
    private SplashScreenOv overlay;
    private String filePath;
    private int showTime;
    private SplashCallback listener;
    private Context context;

    public SplashScreenLoader(SplashCallback listener) {
        this.listener = listener;
    }

    /**
     * 加载闪屏的图。
     */
    public void resolveOverlay(Context context) {
        // context must be set before the has* methods and incrementShowCount run, since they all
        // reach SplashPrefs through it.
        this.context = context;
        if (hasCurrentOverlay()) {
            // 显示活动图
            listener.onResult(1, showTime, filePath);
        } else {
            // 将筛选出的非正式的活动图设空
            SplashPrefs.getInstance(context).setActiveSplash(null);
            if (hasLastOverlay()) {
                // 显示最新的节日图
                listener.onResult(2, showTime, filePath);
            } else {
                // 将筛选出的非正式的节日图设空
                SplashPrefs.getInstance(context).setFestivalSplash(null);
                // 此时证明，无可用的活动图及节日图，显示离线图
                listener.onResult(0, 0, null);
            }
        }
    }

    /**
     * 是否存在当前存储的活动图。
     */
    public boolean hasCurrentOverlay() {
        // overlay is assigned only here, even if the image is later rejected, so getOverlay
        // returns the activity-image data or null if that JSON was never parsed.
        String json = SplashPrefs.getInstance(context).getActiveSplash();
        if (!TextUtils.isEmpty(json)) {
            try {
                overlay = JsonHelper.parseBean(json, SplashScreenOv.class);
            } catch (JsonException e) {
                e.printStackTrace();
                return false;
            }
            filePath = overlay.getFilePath();
            showTime = overlay.getShowTime();
            // 可能有图，但有图的情况下也可能有不能用的时候
            // 存在需要判断是否超过最大跳过次数或点击状态
            if (SplashPrefs.getInstance(context).isActiveIsClicked()) {
                // 已经被点击过
                return false;
            } else {
                if (SplashPrefs.getInstance(context).getClickSkipTimes() >= 3) {
                    // 已经达到最大跳过次数
                    return false;
                }
            }
            // 检查时间是否在起止时间内，且图片存在
            if (SplashImageUtils.isWithinTime(overlay.getStartTime(), overlay.getEndTime()) && DeviceUtils.fileExists(filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否存在当前存储的节日图。
     */
    public boolean hasLastOverlay() {
        String json = SplashPrefs.getInstance(context).getFestivalSplash();
        if (!TextUtils.isEmpty(json)) {
            SplashScreenOv m;
            try {
                // The festival data stays in a local variable, so getOverlay never returns it.
                m = JsonHelper.parseBean(json, SplashScreenOv.class);
            } catch (JsonException e) {
                e.printStackTrace();
                return false;
            }
            filePath = m.getFilePath();
            showTime = m.getShowTime();
            // 检查时间是否在起止时间内，且图片存在
            if (SplashImageUtils.isWithinTime(m.getStartTime(), m.getEndTime()) && DeviceUtils.fileExists(filePath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 增加闪屏界面Skip按钮的点击次数。
     */
    public void incrementShowCount() {
        // 增加跳过的次数
        int clickTimes = SplashPrefs.getInstance(context).getClickSkipTimes();
        // The count stored here is the one hasCurrentOverlay compares against 3.
        clickTimes += 1;
        SplashPrefs.getInstance(context).setClickSkipTimes(clickTimes);
    }

    /**
     * 获取图片的实体。
     */
    public SplashScreenOv getOverlay() {
        return overlay;
    }
}
