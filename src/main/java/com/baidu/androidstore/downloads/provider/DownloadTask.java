/*
 * Runnable base for download work: run performs the subclass's work, then reports completion to
 * whichever listener is set at that moment.
 */
package com.baidu.androidstore.downloads.provider;

public abstract class DownloadTask implements Runnable {

    private volatile TaskListener listener;

    public abstract void execute();

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        execute();
        if (listener != null) {
            listener.onTaskCompleted(this);
        }
    }
}
