/*
 * Deletes a list of trash items on its own background-priority thread, reporting progress through
 * a ThreadSafeCleanCallback.
 */
package com.baidu.androidstore.tools.clean;

import android.content.Context;

import com.baidu.androidstore.utils.DeviceUtils;

import java.io.File;
import java.util.List;

public class TrashCleaner {
    Context appContext;

    public TrashCleaner(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    /**
     * Returns at once; a null list starts no thread and raises no callbacks, while an empty list
     * raises onCleanStarted then onCleanFinished.
     */
    public void cleanItems(final List<TrashItem> list, final ThreadSafeCleanCallback callback) {
        if (list != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    callback.onCleanStarted();
                    for (TrashItem item : list) {
                        // Stop ends the run silently, without onCleanFinished, while cancel ends
                        // it but still reports finished; both are checked before each item, so a
                        // deletion already under way is not interrupted.
                        if (callback.isStopped()) {
                            return;
                        }
                        if (callback.isCancelled()) {
                            callback.onCleanFinished();
                            return;
                        }
                        // Each kept item's path is deleted recursively before onItemCleaned is
                        // sent for it.
                        if (callback.filterItem(appContext, item) != null) {
                            DeviceUtils.deleteRecursively(new File(item.path));
                            callback.onItemCleaned(item);
                        }
                    }
                    callback.onCleanFinished();
                }
            }).start();
        }
    }
}
