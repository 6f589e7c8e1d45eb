/*
 * Confirm handler for the download-limit dialog shown by resumeAppInfo: it starts the download
 * despite the limit and records the package name as a statistic.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

// 点击继续下载
class ContinueAppInfoListener implements DialogInterface.OnClickListener {
    final DownloadMgrFragment fragment;
    final Context context;
    final AppInfoOv appInfo;

    ContinueAppInfoListener(DownloadMgrFragment fragment, Context context, AppInfoOv appInfo) {
        this.fragment = fragment;
        this.context = context;
        this.appInfo = appInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Downloads without checking the limit again, because the user has just chosen to continue
        // past it.
        DownloadUtils.downloadApp(context, appInfo);
        Logger.log(DownloadMgrFragment.TAG, "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_"
                + appInfo.getPackageName());
        // Uses key 68131340, the same key as the other limit-dialog continue handlers, with the
        // bare package name as the value.
        ActionDataManager.setString(context, 68131340, appInfo.getPackageName());
    }
}
