/*
 * Adapts a single request to Runnable so the downloader's executors call runTask on a worker
 * thread.
 */
package com.baidu.androidstore.net.request;

/**
 * Runs a request on the downloader.
 */
public class TaskRunnable implements Runnable {
    private final OkHttpDownloader downloader;
    private final Request task;

    public TaskRunnable(OkHttpDownloader downloader, Request task) {
        this.downloader = downloader;
        this.task = task;
    }

    @Override
    public void run() {
        // Null fields make run a no-op.
        if (downloader != null && task != null) {
            downloader.runTask(task);
        }
    }
}
