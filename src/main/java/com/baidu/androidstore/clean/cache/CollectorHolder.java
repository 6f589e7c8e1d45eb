/*
 * Holds one process-wide TrashCollector, created lazily under a class lock, and records the
 * wall-clock time whenever a non-null collector replaces the current one.
 */
package com.baidu.androidstore.clean.cache;

public class CollectorHolder {

    private static CollectorHolder instance = null;
    private long lastUpdateTime = 0L;

    private TrashCollector collector = null;

    private CollectorHolder() {

    }

    /**
     * Locks on every call, so concurrent first calls cannot create two holders.
     */
    public static CollectorHolder getInstance() {
        synchronized (CollectorHolder.class) {
            if (null == instance) {
                instance = new CollectorHolder();
            }
        }
        return instance;
    }

    public void setCollector(TrashCollector trashCollector) {
        // A null argument is ignored, so neither the collector nor the timestamp changes.
        if (null != trashCollector) {
            collector = trashCollector;
            lastUpdateTime = System.currentTimeMillis();
        }
    }
}
