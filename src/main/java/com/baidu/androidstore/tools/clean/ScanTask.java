/*
 * Base for scan tasks that keeps cancel and stop flags, volatile so a write on one thread is seen
 * by another, plus a Handler that subclasses may post through.
 */
package com.baidu.androidstore.tools.clean;

import android.os.Handler;

/**
 * 扫描任务.
 * 
 */
abstract class ScanTask {
    protected volatile boolean mCancelled;
    protected volatile boolean mStopped;
    protected Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isStopped() {
        return mStopped;
    }

    public void stop() {
        mStopped = true;
    }
};
