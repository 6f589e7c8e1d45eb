/*
 * Reports one startup cost for each launcher creation, classed as first-ever, cold or hot.
 * onApplicationCreate stamps process start. onLauncherCreate stamps activity start and re-arms
 * reporting. reportStartup picks the case. A persisted AppConfig flag marks the first-ever
 * startup, and the static firstLaunch flag marks the first report in this process.
 */
package com.baidu.androidstore.statistics.performance;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

public class StartupStat {

    /**
     * True until the first report in this process, which separates a cold start from later hot
     * starts.
     */
    private static boolean firstLaunch = true;
    private static long appCreateNanos = 0;
    private static long launcherCreateNanos = 0;
    /**
     * Cleared by onLauncherCreate, so each launcher creation yields one report even if
     * reportStartup is called repeatedly.
     */
    private static boolean startupReported = false;

    public StartupStat() {
    }

    public static void onApplicationCreate() {
        appCreateNanos = System.nanoTime();
        Logger.info("StartupStat", "application onCreate");
    }

    public static void onLauncherCreate() {
        launcherCreateNanos = System.nanoTime();
        startupReported = false;
        Logger.info("StartupStat", "launcherActivity onCreate");
    }

    public static void reportStartup() {
        if (startupReported) {
            return;
        } else {
            startupReported = true;
        }

        if (isFirstStartup()) {
            // The persisted flag is cleared so that later runs fall into the cold or hot branches.
            AppConfig.getInstance(StoreApplication.getAppContext()).clearFirstStartupForStat();

            long startupCost = DeviceUtils.nanosToMillis(System.nanoTime() - appCreateNanos);
            Logger.info("StartupStat", "stat first startup cost:" + startupCost);
            ActionDataManager.putLong(StoreApplication.getAppContext(), 68131301,
                    startupCost);

            firstLaunch = false;

        } else if (firstLaunch) {
            firstLaunch = false;

            long startupCost = DeviceUtils.nanosToMillis(System.nanoTime() - appCreateNanos);
            Logger.info("StartupStat", "stat cold startup cost:" + startupCost);
            ActionDataManager.putLong(StoreApplication.getAppContext(), 68131302,
                    startupCost);

        } else {
            // A hot start reuses the process, so it is measured only from launcher creation.
            long startupCost = DeviceUtils.nanosToMillis(System.nanoTime() - launcherCreateNanos);
            Logger.info("StartupStat", "stat hot startup cost:" + startupCost);
            ActionDataManager.putLong(StoreApplication.getAppContext(), 68131303,
                    startupCost);
        }
    }

    private static boolean isFirstStartup() {
        return AppConfig.getInstance(StoreApplication.getAppContext()).isFirstStartupForStat();
    }

}
