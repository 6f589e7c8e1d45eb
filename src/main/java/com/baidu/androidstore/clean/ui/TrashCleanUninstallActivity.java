/*
 * Opens the app manager screen as an uninstall list: start packs the caller source and list type 3
 * into the bundle and logs an action id before launching.
 */
package com.baidu.androidstore.clean.ui;

import android.content.Context;
import android.os.Bundle;

import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.appuse.AppUseManager;
import com.baidu.androidstore.ui.AppManagerActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.Logger;

public class TrashCleanUninstallActivity extends AppManagerActivity {
    private static final String TAG = "TrashCleanUninstallActivity";

    public static void start(Context context, final int sourceFrom) {
        final Bundle args = new Bundle();
        args.putInt("start_by_who", sourceFrom);

        //读取已记录的使用天数
        AppUseManager mAppUseManager = AppUseManager.getInstance(context);
        // Days since start is read only for the log line and does not reach the bundle.
        int recordDays = mAppUseManager.getDaysSinceStart();
        ActionDataManager.putInt(context, 82331281);
        Logger.d(TAG, "recordDays:" + recordDays + " listType:3");
        args.putInt("app_list_type", 3);
        IntentLauncher.startActivityWithBundle(context, TrashCleanUninstallActivity.class, args);
    }
}
