/*
 * Prepares and starts one trash scan for the manager, on whatever thread TaskExecutor uses. If a
 * scan is already running, it is first marked to ignore APP_MEM and then cancelled. The cloud path
 * rules are then synced, and a new scan is started that reports to the manager's scanListener.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.trash.cloud.CloudPathSync;

class TrashScanRunnable implements Runnable {

    final FastCleanManager manager;

    TrashScanRunnable(FastCleanManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        TrashManager trashManager = TrashManager.getInstance(manager.context);
        TrashScanHandler scanHandler = trashManager.getScanResult();

        if (scanHandler != null && scanHandler.isScanning(false)) {
            scanHandler.addIgnoredType(TrashType.APP_MEM);
            scanHandler.cancelTasks(false, false);
        }

        // Brings the junk rules up to date from the cleaner cloud first (at most every 8 hours).
        CloudPathSync.getInstance().run();
        trashManager = TrashManager.getInstance(manager.context);
        trashManager.startScan(manager.scanListener, true, false, 1);
    }
}
