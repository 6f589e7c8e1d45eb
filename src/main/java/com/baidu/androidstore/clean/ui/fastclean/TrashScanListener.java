/*
 * Receives the callbacks of the manager's trash scan and acts only on completion. onEnd posts a
 * ScanFinishRunnable to the main looper, so checkIfShowTrashNotification runs on the main thread
 * whatever thread ends the scan. onDetail and onCancel only log, so a cancelled scan leads to no
 * notification, and the remaining callbacks do nothing.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.os.Handler;
import android.os.Looper;

import com.baidu.androidstore.clean.cache.TrashCallback;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.utils.Logger;

class TrashScanListener implements TrashCallback {

    final FastCleanManager manager;

    TrashScanListener(FastCleanManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onTypeFound(TrashType type) {

    }

    @Override
    public void onResult(boolean is2SDCardRate) {

    }

    @Override
    public void onItem(boolean is2SDCardRate, TrashType type, long trashSize) {

    }

    @Override
    public void onEntry(boolean is2SDCardRate, String path, int type, long size) {

    }

    @Override
    public void onDetail(boolean is2SDCardRate, String path, long size, TrashType type,
                         int cleanSuggest) {
        Logger.debug(FastCleanManager.TAG, "onProgressUpdateByType type=" + type +
                " path=" + path + " size=" + size + " cleanSuggest=" + cleanSuggest);
    }

    @Override
    public void onPause(boolean is2SDCardRate) {

    }

    @Override
    public void onEnd() {
        Logger.debug(FastCleanManager.TAG, "onScanFinish =");
        Handler mHandler = null;
        if (0 == 0)
            mHandler = new Handler(Looper.getMainLooper());
        if (mHandler != null)
            mHandler.post(new ScanFinishRunnable(this));
    }

    @Override
    public void onCancel(boolean is2SD) {
        Logger.debug(FastCleanManager.TAG, "onScanFinish isDeep=" + is2SD);
    }
}
