/*
 * Maps each status change the engine reports for a download id onto the AppDownloadManager task it
 * belongs to, ignoring ids with no live task. The engine's info is copied onto the task and its
 * status picks an AppState. FINISH takes its own path through the finished queue and startTask;
 * every other status shares a closing step that publishes a changed state and refreshes the task
 * store.
 */
package com.baidu.androidstore.appmanager;

import com.baidu.androidstore.downloads.DownloadInfo;
import com.baidu.androidstore.downloads.DownloadStatus;
import com.baidu.androidstore.downloads.DownloadStatusListener;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;

/**
 * Maps the download engine's status changes onto AppDownloadManager's tasks: their app state,
 * the finished queue, statistics and the task store. A finished download is verified and
 * installed through AppDownloadManager.startTask.
 */
class DownloadStatusObserver implements DownloadStatusListener {

    final AppDownloadManager manager;

    DownloadStatusObserver(AppDownloadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStatusChanged(long downloadId, DownloadInfo info) {
        String key = manager.taskKeysById.get(downloadId);
        AppDownloadTask task = key == null ? null : manager.downloadTasks.get(key);
        if (task == null) {
            return;
        }
        // Both old values are taken before copyFromDownloadTask overwrites them, so repeated
        // callbacks with the same status do not restart sessions or count a failure twice.
        DownloadStatus oldStatus = task.status;
        AppState oldState = task.getState();
        task.copyFromDownloadTask(info);
        boolean changed = oldStatus != task.status;
        switch (task.status) {
            case DOWNLOADING:
                task.setState(AppState.DOWNLOADING);
                // Only on entering DOWNLOADING does a new session start and the manager update its
                // other tasks.
                if (changed) {
                    task.startSession();
                    manager.updateOtherTasksState(task);
                }
                break;
            case FINISH:
                boolean background = task.isBackgroundDownloading();
                // The code passed to setStatus depends on whether the download ran in the
                // background; the same flag later goes to startTask.
                task.setStatus(background ? 4 : 2);
                task.setState(AppState.FINISH);
                task.accumulateElapsed();
                task.setProgress(100);
                manager.removeDownloadingTask(key);
                manager.addFinishedTask(task);
                DownloadStatsCounter.getInstance(manager.context).recordSuccess(task);
                if (changed) {
                    manager.reportDownloadSession(task, "s");
                }
                // Unlike the shared step below, this publishes FINISH even for background
                // downloads.
                manager.appStateManager.putAppState(key, AppState.FINISH);
                manager.appStateManager.notifyAppListeners(manager.countActiveTasks());
                manager.startTask(task, background);
                // Returning here skips the shared block, so the task store is not refreshed on
                // this path.
                return;
            case CANCEL:
                task.setState(AppState.DELETE);
                manager.removeDownloadingTask(key);
                break;
            case PAUSE:
                task.setState(AppState.PAUSED);
                task.accumulateElapsed();
                if (changed) {
                    manager.reportDownloadSession(task, "p");
                }
                break;
            case WAITING:
                task.setState(AppState.WAITING);
                break;
            case FAILED:
                task.setState(AppState.FAILED);
                if (changed) {
                    DownloadStatsCounter.getInstance(manager.context).recordFailure(task);
                    ActionDataManager.addInt(manager.context, 68131031, task.errorCode);
                    manager.reportDownloadSession(task, "f");
                }
                break;
            default:
                break;
        }
        AppState newState = task.getState();
        if (newState != oldState) {
            // A background task keeps its state out of appStateManager but is still refreshed in
            // the task store.
            if (!task.isBackgroundDownloading()) {
                manager.appStateManager.putAppState(key, newState);
                manager.appStateManager.notifyAppListeners(manager.countActiveTasks());
            }
            // A cancelled task, now DELETE, is not written back to the task store.
            if (newState != AppState.DELETE) {
                manager.taskStore.refresh(task);
            }
        }
    }
}
