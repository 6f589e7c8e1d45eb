/*
 * Forwards clean progress events to a CleanListener, dropping every event once the task is stopped
 * and, when a Handler is set, delivering them on that Handler's thread. TrashCleaner calls
 * filterItem before each deletion and the three notify methods from its worker thread.
 */
package com.baidu.androidstore.tools.clean;

import android.content.Context;

/**
 * 设置了Handler时，回调会被投递到该Handler所在的线程执行
 */
public class ThreadSafeCleanCallback extends ScanTask implements CleanListener {
    CleanListener listener;


    /**
     * Returns the item unchanged, so every item is deleted; TrashCleaner skips any item for which
     * an override returns null.
     */
    public TrashItem filterItem(Context appContext, TrashItem item) {
        return item;
    }


    public void setListener(CleanListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemCleaned(final TrashItem item) {
        // The listener and the stop flag are checked when the event is raised and again when the
        // posted runnable runs, because a stop or a listener change can happen while the runnable
        // waits in the queue; without a Handler the listener runs on the calling thread.
        if (listener != null && !mStopped) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null && !mStopped) {
                            listener.onItemCleaned(item);
                        }
                    }
                });
            } else {
                listener.onItemCleaned(item);
            }
        }
    }

    @Override
    public void onCleanStarted() {
        if (listener != null && !mStopped) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !mStopped) {
                            listener.onCleanStarted();
                        }
                    }
                });
            } else {
                listener.onCleanStarted();
            }
        }
    }

    @Override
    public void onCleanFinished() {
        if (listener != null && !mStopped) {
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !mStopped) {
                            listener.onCleanFinished();
                        }
                    }
                });
            } else {
                listener.onCleanFinished();
            }
        }
    }
}
