/*
 * Confirm handler for the download-limit dialog shown by resumeWithLimitCheck. It resumes the
 * existing task through the fragment's download manager without another limit check, then logs and
 * records the package name.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

// 下载列表界面， 点击继续下载
class ContinueDownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadMgrFragment fragment;
    final AppDownloadTask task;
    final Context context;

    ContinueDownloadClickListener(DownloadMgrFragment fragment, AppDownloadTask task, Context context) {
        this.fragment = fragment;
        this.task = task;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.downloadManager.resumeTask(task);
        Logger.log(DownloadMgrFragment.TAG, "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_"
                + task.getPackageName());
        // Records under key 68131340, the same key that ContinueAppInfoListener and
        // ResumeAllClickListener use.
        ActionDataManager.setString(context, 68131340, task.getPackageName());
    }
}
