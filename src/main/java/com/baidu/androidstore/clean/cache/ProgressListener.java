/*
 * Callback interface for scan progress by percent, used amount and trash type, plus finish and
 * done signals.
 */
package com.baidu.androidstore.clean.cache;

public interface ProgressListener {
    public void onProgress(int percent, long used, TrashType type);
    public void onFinished(long count, boolean isLow);
    public void onDone();
}
