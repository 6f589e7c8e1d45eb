/*
 * Runs the delete requests that onItemAction posts for long-pressed rows. Message 1 carries an
 * array holding the task, the row view and the position, in that order. A completed download has
 * its saved file deleted before the fragment animates the row out.
 */
package com.baidu.androidstore.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.utils.DeviceUtils;

@SuppressLint("HandlerLeak")
final class DownloadHandler extends Handler {
    final DownloadMgrFragment fragment;

    DownloadHandler(DownloadMgrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: // 长按提示删除
                Object[] values = (Object[]) msg.obj;
                AppDownloadTask task = (AppDownloadTask) values[0];
                View view = (View) values[1];
                int position = (Integer) values[2];
                // An unfinished task keeps its file at this step; only a completed download's file
                // is removed here.
                if (task.isDownloadComplete()) {
                    DeviceUtils.deleteFile(task.savePath);
                }
                fragment.dismissItemView(task, view, position);
                break;
        }
    }
}
