package com.baidu.androidstore.downloads.provider;

/**
 * Told on the main thread when visible downloads start running, stop, and when none is left.
 */
public interface DownloadMonitorListener {

    void onDownloadsIdle();

    void onTaskStarted(SpeedSummary summary);

    void onTaskStopped(SpeedSummary summary);
}
