/*
 * Bridges engine progress callbacks to AppManager: looks up the package key for the download id in
 * downloadKeyMap, updates the matching entry in downloadingApps, forwards the percent to the state
 * notifier unless the download runs in the background, and adds elapsed time while the app is
 * DOWNLOADING.
 */
package com.baidu.androidstore.appmanager;

class DownloadProgressListener implements com.baidu.androidstore.downloads.DownloadProgressListener  {

    final AppManager manager;

    DownloadProgressListener(AppManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProgress(long downloadId, int percent, long downloadedBytes) {
        String packageFullKey = manager.downloadKeyMap.get(downloadId);
        if (packageFullKey == null)
            return;

        AppUpdateInfo updateApp = manager.downloadingApps.get(packageFullKey);
        if (updateApp != null) {
            updateApp.setProgress(percent);
            updateApp.downloadedBytes = downloadedBytes;
            if (!updateApp.isBackgroundDownloading()) {
                manager.stateNotifier.notifyProgress(packageFullKey, percent);
            }

            // Accumulate downloading duration
            if (updateApp.getState() == AppState.DOWNLOADING) {
                updateApp.accumulateElapsed();
            }
        }
    }

}
