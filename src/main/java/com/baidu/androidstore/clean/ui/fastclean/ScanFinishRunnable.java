/*
 * Runs on the main thread after a scan ends and asks the manager whether the trash size calls for
 * a notification.
 */
package com.baidu.androidstore.clean.ui.fastclean;

class ScanFinishRunnable implements Runnable {

    final TrashScanListener listener;

    ScanFinishRunnable(TrashScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.checkIfShowTrashNotification();
    }
}
