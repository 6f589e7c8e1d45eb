/*
 * Confirm handler for the download-limit dialog shown by resumeAllDownloads: it resumes every
 * downloading task and records the joined package names.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.DialogInterface;

import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;

// 为了批处理 多个完成下载任务 下完现在的 《继续》 按钮
class ResumeAllClickListener implements DialogInterface.OnClickListener {
    final DownloadMgrFragment fragment;
    final String ids;

    ResumeAllClickListener(DownloadMgrFragment fragment, String ids) {
        this.fragment = fragment;
        this.ids = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.downloadManager.resumeAll();
        // ids starts with an underscore, for example "_a_b", so the message ends in
        // "68131340_a_b", the same shape the single-task handlers log.
        Logger.log("", "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340" + ids);
        ActionDataManager.setString(fragment.context, 68131340, ids);
    }
}
