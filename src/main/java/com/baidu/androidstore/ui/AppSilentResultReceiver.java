package com.baidu.androidstore.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.androidstore.appmanager.AppActionInfo;
import com.baidu.androidstore.appmanager.AppSilentActionService;

/**
 * Registered by the settings screen for APP_SILENT_ACTION_RESULT: the answer of the root request
 * that turning on silent install starts. When root is refused, the setting and its toggle go back
 * off.
 */
class AppSilentResultReceiver extends BroadcastReceiver {

    final SettingsActivity activity;

    AppSilentResultReceiver(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppActionInfo info = AppSilentActionService.getActionInfo(intent);
        if (info != null && info.action == AppSilentActionService.ACTION_REQUEST_ROOT) {
            activity.rootAutoInstallToggle.setChecked(info.success);
            activity.settings.setRootAutoInstall(info.success);
        }
    }
}
