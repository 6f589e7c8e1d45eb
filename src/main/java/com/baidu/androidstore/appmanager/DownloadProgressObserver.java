/*
 * Copies the engine's progress for a download id onto the matching AppDownloadManager task, found
 * through taskKeysById and then downloadTasks. Foreground tasks also announce the percentage
 * through appStateManager, and elapsed time grows only while the task is DOWNLOADING.
 */
package com.baidu.androidstore.appmanager;

import com.baidu.androidstore.downloads.DownloadProgressListener;

/**
 * Passes the engine's progress of AppDownloadManager's tasks on to the progress listeners.
 */
class DownloadProgressObserver implements DownloadProgressListener {

    final AppDownloadManager manager;

    DownloadProgressObserver(AppDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(long downloadId, int percent, long bytesSoFar) {
        String key = manager.taskKeysById.get(downloadId);
        AppDownloadTask task = key == null ? null : manager.downloadTasks.get(key);
        // Ids with no key, or whose key is no longer in downloadTasks, are ignored.
        if (task == null) {
            return;
        }
        task.setProgress(percent);
        task.downloadedBytes = bytesSoFar;
        // background downloads are not shown
        if (!task.isBackgroundDownloading()) {
            manager.appStateManager.notifyProgress(key, percent);
        }
        if (task.getState() == AppState.DOWNLOADING) {
            task.accumulateElapsed();
        }
    }
}
