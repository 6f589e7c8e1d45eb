/*
 * Launches the shared app-manager screen with list type 2, or with type 3 plus an APK size. When
 * the start source is 5, it records available storage on entry and logs statistics on item
 * actions, on back presses and on finish.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.StorageUtil;

public class AppInstalledActivity extends AppManagerActivity {

    /**
     * Holds the available-storage reading from StorageUtil taken in handleIntent, not a clock
     * time; it stays 0 unless the start source is 5.
     */
    private long startTime = 0;
    private long apkSizeToInstall = 0l;

    public static void start(Context context, int startSource) {
        Bundle arguments = new Bundle();
        arguments.putInt("start_by_who", startSource);
        arguments.putInt("app_list_type", 2);

        IntentLauncher.startActivityWithBundle(context, AppInstalledActivity.class,
                arguments);
    }

    public static void startWithApkSize(Context context, long apkSizeToInstall, int startSource) {
        Bundle arguments = new Bundle();
        arguments.putInt("start_by_who", startSource);
        arguments.putInt("app_list_type", 3);
        arguments.putLong("apk_size_to_install", apkSizeToInstall);

        IntentLauncher.startActivityWithBundle(context, AppInstalledActivity.class,
                arguments);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        if (intent != null && intent.getExtras() != null) {
            Bundle args = intent.getExtras();
            // The APK size is read only when start_by_who is 5, whichever starter was used;
            // Bundle.getLong gives 0 when the key is absent.
            if (startSource == 5) {
                 this.apkSizeToInstall = args.getLong("apk_size_to_install");
                 this.startTime = StorageUtil.getDataAvailable();
            }
        }
    }

    @Override
    public boolean onItemAction(int action, Object data) {
        if(startSource == 5){
            ActionDataManager.putInt(this, 82331520);
        }
        return super.onItemAction(action, data);
    }

    @Override
    public void finish() {
        super.finish();
        if (startSource == 5) {
            // Logs how much available storage changed while the screen was open; for example 500
            // at entry and 800 now records 300.
            ActionDataManager.putLong(this, 68131345, StorageUtil.getDataAvailable() - startTime);
        }
    }

    /**
     * Returns 0 unless the screen was opened with start source 5 and an APK size.
     */
    public long getApkSizeToInstall() {
        return apkSizeToInstall;
    }

    @Override
    public void onBackPressed() {
        if(startSource == 5){
            ActionDataManager.putInt(this, 82331522);
        }
        super.onBackPressed();
    }

}
