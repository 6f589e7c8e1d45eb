/*
 * Starts the inherited app manager screen under this subclass, passing the caller's start_by_who
 * value and app_list_type 1 as launch extras.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.os.Bundle;

import com.baidu.androidstore.ui.jump.IntentLauncher;

/**
 * 可升级的应用列表
 *
 */
public class AppUpdateActivity extends AppManagerActivity {

    public static void start(Context context, int startBy) {
        Bundle extras = new Bundle();
        extras.putInt("start_by_who", startBy);
        extras.putInt("app_list_type", 1);
        IntentLauncher.startActivityWithBundle(context, AppUpdateActivity.class, extras);
    }
}
