/*
 * Launches the shared app-manager screen with list type 0, passing the caller's start source under
 * "start_by_who".
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.os.Bundle;

import com.baidu.androidstore.ui.jump.IntentLauncher;

public class AppDownloadActivity extends AppManagerActivity {

    public static void start(Context context, int startSource) {
        Bundle arguments = new Bundle();
        arguments.putInt("start_by_who", startSource);
        arguments.putInt("app_list_type", 0);

        IntentLauncher.startActivityWithBundle(context, AppDownloadActivity.class,
                arguments);
    }
}
