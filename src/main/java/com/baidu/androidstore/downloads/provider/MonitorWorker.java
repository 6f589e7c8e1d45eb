/*
 * Polls DownloadMonitor once a second on its handler and turns changes into listener calls posted
 * to the main thread: onTaskStarted when a speed summary appears after none, onTaskStopped with
 * the previous summary when it disappears, and onDownloadsIdle once each time the active count
 * falls to zero.
 */
package com.baidu.androidstore.downloads.provider;

import android.os.Handler;
import android.os.Looper;

/**
 * Checks the running downloads every second on DownloadMonitor's thread and tells its listener,
 * on the main thread, when visible downloads start or stop and when none is running.
 */
class MonitorWorker implements Runnable {

    private final DownloadMonitorListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;
    /**
     * The previous tick's summary; comparing it with the current one reports each start or stop
     * once.
     */
    private SpeedSummary last;
    /**
     * Starts false, so a first tick with nothing active reports idle.
     */
    private boolean idleReported;

    MonitorWorker(DownloadMonitorListener listener) {
        this.listener = listener;
    }

    void start() {
        running = true;
        DownloadMonitor.getInstance().getHandler().post(this);
    }

    void stop() {
        running = false;
        // removeCallbacks drops the queued tick; the cleared flag makes any tick run afterwards
        // return without rescheduling.
        DownloadMonitor.getInstance().getHandler().removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running || listener == null) {
            return;
        }
        final SpeedSummary summary = DownloadMonitor.getInstance().getSpeedSummary();
        if (summary != null && last == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskStarted(summary);
                }
            });
        } else if (summary == null && last != null) {
            final SpeedSummary stopped = last;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onTaskStopped(stopped);
                }
            });
        }
        last = summary;
        boolean idle = DownloadMonitor.getInstance().getActiveCount() == 0;
        if (idle && !idleReported) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadsIdle();
                }
            });
        }
        idleReported = idle;
        DownloadMonitor.getInstance().getHandler().postDelayed(this, 1000);
    }
}
