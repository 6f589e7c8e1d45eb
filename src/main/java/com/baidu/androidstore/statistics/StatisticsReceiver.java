/*
 * Dispatches broadcast intents to the statistics managers. A connectivity change always goes to
 * NetworkManager, and uploads are scheduled only when a network is connected. The custom CHECK and
 * RECYCLE actions run action uploads, pending basic-data uploads or a session report directly. A
 * replacement of this app's own package triggers a channel report.
 */
package com.baidu.androidstore.statistics;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.baidu.androidstore.g.alarm.AlarmReceiver;

/**
 * BroadcastReceiver to start statistics tasks.
 */
public class StatisticsReceiver extends AlarmReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            com.baidu.androidstore.startup.NetworkManager.getInstance(context).onConnectivityChange(intent);
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo may return null when no network exists; that case schedules no
            // uploads.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                ActionDataManager.getInstance(context).postUploadDelayed();
                BasicDataManager.getInstance(context).postUploadLater();
            }
        } else if ("com.baidu.androidstore.CHECK_ACTION_DATA_UPLOAD".equals(action)) {
            ActionDataManager.getInstance(context).uploadActions();
        } else if ("com.baidu.androidstore.CHECK_BASIC_DATA_UPLOAD".equals(action)) {
            BasicDataManager.getInstance(context).uploadPending();
        } else if ("com.baidu.androidstore.RECYCLE_REPORT_BASIC_DATA".equals(action)) {
            BasicDataManager.getInstance(context).reportSession();
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // The data string looks like "package:com.example.app". Cutting after the first ':'
            // leaves "com.example.app".
            String pkgName = intent.getDataString();
            if (!TextUtils.isEmpty(pkgName)) {
                pkgName = pkgName.substring(pkgName.indexOf(':') + 1);
            }
            // Other packages being replaced are ignored; only an update of this app reports the
            // channel.
            if (TextUtils.equals(context.getPackageName(), pkgName)) {
                BasicDataManager.getInstance(context).reportChannel();
            }
        }
    }
}
