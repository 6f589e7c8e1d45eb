/*
 * Shows, at most once per calendar day, a bar with the number of apps from finished downloads that
 * are installed but were never launched. show checks platform support and compares the saved
 * last-show time with now by year and day of year. It then counts the qualifying tasks. Only when
 * the count is positive does it save the new time, register and show the bar, schedule a hide
 * after UNOPENED_APPS_WARN_PERIOD and record a stat. The static downloadClicked flag records that
 * the user tapped through to the download screen.
 */
package com.baidu.androidstore.entrance.warnbar;

import android.content.Context;
import android.view.View;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.appuse.AppUseManager;
import com.baidu.androidstore.ui.AppDownloadActivity;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.WarnBar;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

/**
 * 当有未打开的应用时，显示一个温馨提示
 */
public class UnopenedAppsWarnBar extends WarnBarBase {

    private static boolean downloadClicked = false;

    public UnopenedAppsWarnBar(WarnBar warnBar, WarnBarConfig builder) {
        super(warnBar, builder);
    }

    public static void show(Context context, WarnBar warnBar) {
        // Without running-app support, nothing is checked or shown.
        if (!AppManagerUtils.isRunningAppSupported()) {
            return;
        }
        // Only calendar fields are compared, not elapsed time. Example: last shown on day 120 and
        // today is day 121 of the same year, so the check passes even if only minutes have passed.
        long lastShowTime = AppConfig.getInstance(context).getUnopenedWarnbarShowTime();
        long currentTime = System.currentTimeMillis();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(lastShowTime));
            int lastDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int lastYear = calendar.get(Calendar.YEAR);

            calendar.setTime(new Date(currentTime));
            int todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
            int thisYear = calendar.get(Calendar.YEAR);
            Logger.d(tag, "checkShowUnopenedAppsWarnBar lastYear = " + lastYear
                    + " currentYear = " + thisYear + " lastDay = " + lastDayOfYear + " today = " + todayOfYear);
            if (lastYear == thisYear && lastDayOfYear == todayOfYear) {
                return;
            }
        } catch (Exception e) {
            //取不到正常的日期，则退出处理
            return;
       }

       // 每天最多显示一次
       Collection<AppDownloadTask> tasks = AppDownloadManager.getInstance(context).getFinishedTasks().values();
        // A task counts only if it is in the INSTALLED state and its package has a launch count of
        // 0.
        int unOpenedAppsCount = 0;
        AppUseManager appUsedManager = AppUseManager.getInstance(context);
        for (AppDownloadTask task : tasks) {
            if (task.getState() == AppState.INSTALLED && appUsedManager.getLaunchTimes(task.getPackageName()) == 0) {
                unOpenedAppsCount++;
            }
        }
        Logger.d(tag, "checkShowUnopenedAppsWarnBar unOpenedAppsCount = " + unOpenedAppsCount);
        if (unOpenedAppsCount > 0) {
            // The time is saved before showing, so a second call on the same day returns at the
            // date check.
            AppConfig.getInstance(context).setUnopenedWarnbarShowTime(System.currentTimeMillis());
            WarnBarConfig warnBarConfig = new WarnBarConfig();
            warnBarConfig.setType(WarnBarManager.UNOPENED_APPS_WARN_TYPE);
            warnBarConfig.setLayoutRes(R.layout.warn_bar);
            warnBarConfig.setTextRes(R.string.warn_bar_apps_unopened_tip);
            warnBarConfig.setBackgroundRes(R.drawable.warn_bar_dark_pure);
            // The count becomes the icon text, for example "3" for three unopened apps.
            warnBarConfig.setText(String.valueOf(unOpenedAppsCount));

            Logger.d(tag, "checkShowUnopenedAppsWarnBar warnBar type = " + warnBarConfig.getType() + " background = "
                    + warnBarConfig.getBackgroundRes() + " warnBar = " + warnBar);

            UnopenedAppsWarnBar warnBar1 = new UnopenedAppsWarnBar(warnBar, warnBarConfig);
            WarnBarManager.getInstance().addBar(WarnBarManager.UNOPENED_APPS_WARN_TYPE, warnBar1);
            WarnBarManager.getInstance().showBar(WarnBarManager.UNOPENED_APPS_WARN_TYPE);
            // UNOPENED_APPS_WARN_PERIOD is 15000 ms, so the bar hides itself 15 seconds after
            // being shown.
            WarnBarManager.getInstance().hideBarDelayed(WarnBarManager.UNOPENED_APPS_WARN_TYPE,
                    WarnBarManager.UNOPENED_APPS_WARN_PERIOD);

            ActionDataManager.putInt(context, 82331387);
        }
    }

    public static void setDownloadClicked(boolean downloadClicked) {
        UnopenedAppsWarnBar.downloadClicked = downloadClicked;
    }

    public static boolean isDownloadClicked() {
        return downloadClicked;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close records its own stat, then hides the bar.
        if (id == R.id.btn_close) {
            if (warnBar != null && warnBar.getContext() != null) {
                ActionDataManager.putInt(warnBar.getContext(), 82331389);
            }
            if (warnBar != null) {
                warnBar.setVisibility(View.GONE);
            }
        } else {
            if (warnBar != null && warnBar.getContext() != null) {
                ActionDataManager.putInt(warnBar.getContext(), 82331388);
            }
            // The flag is set before the download screen opens, and the bar is hidden either way.
            setDownloadClicked(true);
            AppDownloadActivity.start(warnBar.getContext(), 3);
            if (warnBar != null) {
                warnBar.setVisibility(View.GONE);
            }
        }
    }
}
