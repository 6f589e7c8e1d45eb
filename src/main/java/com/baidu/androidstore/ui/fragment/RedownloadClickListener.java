/*
 * Confirm handler for the broken-package dialog shown for upgrade tasks. It removes the finished
 * task record along with its files, then starts a fresh download of the same app through
 * resumeAppInfo, which checks the size limit again.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.DialogInterface;

import com.baidu.androidstore.appmanager.AppDownloadTask;

// 完成列表界面，点击【重新下载】
class RedownloadClickListener implements DialogInterface.OnClickListener {
    final DownloadMgrFragment fragment;
    final AppDownloadTask task;

    RedownloadClickListener(DownloadMgrFragment fragment, AppDownloadTask task) {
        this.fragment = fragment;
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.downloadManager.removeFinishedTaskAndFiles(task.sourceKey);
        fragment.resumeAppInfo(fragment.context, task.toAppInfo());
    }
}
