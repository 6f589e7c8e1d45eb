/*
 * Receives system broadcasts, its own alarms and the notification ad's actions. It turns each into
 * a service start, an alarm, a counter reset, a click record, an install, download or app launch,
 * or a call on PopupManager. The alarm and notification actions come from intents that
 * PopupManager and PopupWindowHelper address to this class by name.
 */
package com.baidu.androidstore.ads.popupwindow;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.ads.popupwindow.prefs.PopupConfig;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.g.alarm.AlarmReceiver;
import com.baidu.androidstore.utils.DeviceUtils;

import java.lang.reflect.Method;

public class PopupWindowReceiver extends AlarmReceiver {

    /**
     * 启动又弹窗服务
     * @param context
     */
    private static void startFetchService(Context context) {
        Bundle params = new Bundle();
        params.putBoolean("extra_fetch_now", true);
        PopupWindowService.startService(context, "com.baidu.androidstore.KEEP_POPUP_SERVICE", params);
    }

    /**
     * 接受推送
     * @param context
     * @param ov
     */
    private void handleInstallPush(Context context,AppInfoOv ov) {
        if (ov == null) {
            return;
        }

        // With a package name there are three outcomes. If the app is not installed and a finished
        // download exists, it is installed; if not installed without such a download, a download
        // starts; if already installed, the app is opened.
        String packageName = ov.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        //判断是否安装 没有安装
        if (AppInstallManager.getInstance(context).getAppInstallByPackage(packageName) == null) {
            String cacheKey = ov.getCacheKey();
            AppDownloadTask task = AppDownloadManager.getInstance(context).getInstallableTask(cacheKey);
            //已下载 弹出安装框
            if (task != null) {
                // The shade is collapsed first so the install prompt is not left behind the
                // expanded notifications.
                collapseStatusBar(context);
                AppManagerUtils.installDownloadedApp(context, task, true);
            } else {
                //没有下载 直接计入下载队列 开始下载
                DownloadUtils.downloadApp(context, ov);
            }
        } else {
            //安装了则打开应用
            AppManagerUtils.openInstalledApp(context, packageName);
        }

    }

    private void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse;
            // The status bar method is named collapse up to API 16 and collapsePanels after it.
            // The service is reached by reflection, and any failure is only printed, leaving the
            // shade open.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarService.getClass().getMethod("collapse");
            } else {
                collapse = statusBarService.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接受广播的函数
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        // Unlock and boot both start the service; boot also registers the alarm that clears the
        // popup count.
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            startFetchService(context);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            startFetchService(context);

            DeviceUtils.registerAlarm(context, PopupWindowReceiver.class,
                    "com.baidu.androidstore.ACTION_TIME_UP_CLEAR_POPUPTIMES");
        } else if ("com.baidu.androidstore.ACTION_TIME_UP_START_POPUPSERVICE".equals(action)) {
            startFetchService(context);

            // Re-arms itself 10800000 ms (three hours) ahead each time it fires, so the service
            // start keeps repeating as long as this alarm fires.
            long nextTimeInMillis = System.currentTimeMillis() + 10800000L;
            PopupWindowHelper.scheduleAlarm(context, "com.baidu.androidstore.ACTION_TIME_UP_START_POPUPSERVICE",
                    nextTimeInMillis);
        } else if ("com.baidu.androidstore.ACTION_TIME_UP_CLEAR_POPUPTIMES".equals(action)) {
            PopupConfig config = PopupConfig.getInstance(context);
            // Resetting to 0 reopens the popup limit that each show path in PopupManager checks.
            config.setPopupTimes(0);
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            Uri data = intent.getData();
            if (data == null) {
                return;
            }
            if (TextUtils.isEmpty(data.getSchemeSpecificPart())) {
                return;
            }

        } else if ("com.baidu.androidstore.ACTION_NOTIF_PUSH_DELETE".equals(action)) {
            // The extra was parcelled from an OfferOv in PopupManager and is read here as
            // AppInfoOv. A dismissed notification ad is passed to recordClick as a NOTIFICATION
            // event.
            AppInfoOv ov = (AppInfoOv) intent.getParcelableExtra("key_offerov");

            if (ov != null) {
                PopupWindowHelper.recordClick(context, PopupType.NOTIFICATION, ov.getPackageName(), null);
            }
        } else if ("com.baidu.androidstore.ACTION_NOTIF_PUSH_INSTALL".equals(action)) {
            AppInfoOv ov = (AppInfoOv) intent.getParcelableExtra("key_offerov");

            if (ov != null) {
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Uses the same id 619991 that PopupManager posts with, so pressing install
                // removes the ad before the install flow starts.
                notificationManager.cancel(619991);

                handleInstallPush(context, ov);
            }
        } else if ("com.baidu.androidstore.ACTION_SHOW_AD_NOTIFICATION".equals(action)) {
            // The manager comes from the running service and may be null, in which case the alarm
            // does nothing.
            PopupManager popupManager = PopupWindowService.getPopupManager();
            if (popupManager != null) {
                popupManager.showNotificationAd();
            }
        } else if ("com.baidu.androidstore.ACTION_SHOW_AD_LIGHTSCREEN".equals(action)) {
            PopupManager popupManager = PopupWindowService.getPopupManager();
            if (popupManager != null) {
                popupManager.showLightupScreen();
            }
        }
    }

}
