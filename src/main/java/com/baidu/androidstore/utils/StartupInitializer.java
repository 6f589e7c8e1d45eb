package com.baidu.androidstore.utils;

import android.content.Context;

import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.BasicDataManager;

/**
 * The statistics that start once the launch screen is up (LauncherActivity's idle task): the
 * one-time activation record, today's active record, the uninstall-feedback watcher and the
 * regular two-hour upload check of the action counts.
 */
public class StartupInitializer {

    private static volatile StartupInitializer instance;

    private final Context context;

    private StartupInitializer(Context context) {
        this.context = context;
    }

    public static StartupInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (StartupInitializer.class) {
                if (instance == null) {
                    instance = new StartupInitializer(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void start() {
        BasicDataManager basic = BasicDataManager.getInstance(context);
        basic.reportInstalledOnce();
        basic.reportActivated();
        basic.sendUninstallFeedback();
        ActionDataManager.getInstance(context).scheduleDefault();
    }
}
