/*
 * Translates engine status changes into AppManager state for a tracked app. Each callback finds
 * the package key and cached AppUpdateInfo, copies the engine fields into it, and then switches on
 * the new DownloadStatus to set an AppState, update timing and sessions, record statistics and
 * remove finished or cancelled tasks. Afterwards, if the AppState changed, it notifies listeners
 * (skipped for background downloads) and queues an asynchronous database write.
 */
package com.baidu.androidstore.appmanager;

import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.downloads.DownloadInfo;
import com.baidu.androidstore.downloads.DownloadStatus;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.FlurryReporter;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;

class DownloadStateListener implements com.baidu.androidstore.downloads.DownloadStatusListener {

    final AppManager manager;

    DownloadStateListener(AppManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStatusChanged(long downloadId, DownloadInfo downloadInfo) {
        // Download ids without a mapped key are ignored, as are keys no longer in downloadingApps.
        String packageFullKey = manager.downloadKeyMap.get(downloadId);
        if (packageFullKey == null)
            return;

        AppUpdateInfo updateApp = manager.downloadingApps.get(packageFullKey);
        if (updateApp != null) {
            DownloadStatus newStatus, oldStatus;
            AppState newState, oldState;

            // Old status and state are read before copyFromDownloadTask overwrites them; they
            // drive userAction and the session checks below.
            oldStatus = updateApp.getStatus();
            oldState = updateApp.getState();

            // Update the properties in AppManager's container(cached)
            updateApp.copyFromDownloadTask(downloadInfo);

            newStatus = updateApp.getStatus();
            // True only when the engine status actually moved, so repeated callbacks with the same
            // status don't report the action again.
            boolean userAction = oldStatus != newStatus;
            switch (newStatus) {
                case DOWNLOADING:
                    updateApp.setState(AppState.DOWNLOADING);
                    // Leaving PAUSE restarts the elapsed clock so the paused interval isn't
                    // counted.
                    if (oldStatus == DownloadStatus.PAUSE) {
                        updateApp.markResumed();
                    }

                    // A session starts on entry into DOWNLOADING, or on a repeated DOWNLOADING
                    // callback while the app was in RESUME; startSession ignores the call if a
                    // session is already active.
                    if (oldStatus != DownloadStatus.DOWNLOADING) {
                        manager.onDownloadStart(updateApp);
                        updateApp.startSession();
                    } else if (oldStatus == DownloadStatus.DOWNLOADING && oldState == AppState.RESUME) {
                        manager.onDownloadStart(updateApp);
                        updateApp.startSession();
                    }

                    break;
                case FINISH:
                    // Read before setStatus replaces code 3, so the finished code is 4 for a
                    // background download and 2 otherwise.
                    boolean background = updateApp.isBackgroundDownloading();
                    updateApp.setState(AppState.UPDATETO);
                    if (background) {
                        updateApp.setStatus(4);
                    } else {
                        updateApp.setStatus(2);
                    }
                    // Adds the final span of download time before completion statistics are
                    // recorded.
                    updateApp.accumulateElapsed();
                    updateApp.setProgress(100);
                    manager.stateNotifier.notifyProgress(packageFullKey, 100);
                    // The local updateApp is still passed to statistics and onDownloadFinish after
                    // the task leaves the download list.
                    manager.removeDownloadTask(packageFullKey);

                    DownloadStatsCounter.getInstance(manager.context).recordSuccess(updateApp);
                    FlurryReporter.reportEvent("app_download_success");
                    FlurryReporter.reportDownload(updateApp);

                    manager.onDownloadFinish(updateApp, background);

                    if (userAction) {
                        manager.reportDownloadAction(updateApp, "s"); // success
                    }
                    break;
                case CANCEL:
                    updateApp.setState(AppState.DELETE);
                    manager.removeDownloadTask(packageFullKey);
                    if (userAction) {
                        manager.reportDownloadAction(updateApp, "c"); // canceled
                    }
                    break;
                case PAUSE:
                    updateApp.setState(AppState.PAUSED);
                    // Closing the span at pause keeps paused time out of elapsedTime; resuming
                    // marks a fresh start.
                    updateApp.accumulateElapsed();
                    if (userAction) {
                        manager.reportDownloadAction(updateApp, "p");
                    }
                    break;
                case WAITING:
                    updateApp.setState(AppState.WAITING);
                    updateApp.accumulateElapsed();
                    break;
                case FAILED:
                    updateApp.isBackgroundDownloading();
                    updateApp.setState(AppState.FAILED);

                    int errorCode = updateApp.errorCode;

                    DownloadStatsCounter.getInstance(manager.context).recordFailure(updateApp);
                    FlurryReporter.reportEvent("app_download_failed");
                    FlurryReporter.reportDownload(updateApp);
                    // The error code and package name are stored under fixed ActionDataManager
                    // keys.
                    ActionDataManager.addInt(manager.context, 68131031, errorCode);
                    ActionDataManager.setString(manager.context, 68131032, updateApp.packageName);

                    PatchInfo patchInfo = updateApp.getPatchInfo();
                    // An extra counter is recorded when a download with a not-yet-ready patch
                    // fails for the store app's own package.
                    if (patchInfo != null && !patchInfo.isReady()
                            && TextUtils.equals(updateApp.getPackageName(), StoreApplication.getAppPackageName())) {
                        ActionDataManager.putInt(manager.context, 82331479);
                    }

                    if (userAction) {
                        manager.reportDownloadAction(updateApp, "f");
                    }
                    break;
                default:
                    updateApp.setState(AppState.UNDOWNLOAD);
                    break;
            }

            // Only a changed AppState triggers notifications and persistence, so progress-only
            // status callbacks don't write. After FINISH the code is 2 or 4, no longer 3, so a
            // finished background download does reach putAppState.
            newState = updateApp.getState();
            if (newState != oldState && newState != null) {
                if (!updateApp.isBackgroundDownloading()) {
                    manager.stateNotifier.putAppState(packageFullKey, newState);
                    manager.notifyDownloadListChanged();
                }
                manager.downloadDb.updateAsync(updateApp);
            }
        }
    }

}
