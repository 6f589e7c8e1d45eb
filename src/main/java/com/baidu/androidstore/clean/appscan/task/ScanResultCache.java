/*
 * Keeps the last per-package scan results for two hours (2 × 3600 × 1000 = 7,200,000 ms).
 * setCaches replaces the map wholesale and stamps the time. isReady checks the age and clears
 * stale results as a side effect. Since lastUpdated starts at 0, isReady is false until the first
 * setCaches.
 */
package com.baidu.androidstore.clean.appscan.task;

import com.baidu.androidstore.clean.scan.model.CacheStore;
import com.baidu.androidstore.clean.scan.model.CleanCategory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScanResultCache implements CacheStore {
    private static final long IDEA_CACHE_TIME = 2 * 3600 * 1000L;

    private ConcurrentHashMap<String, CleanCategory> results = new ConcurrentHashMap<>();
    private volatile long lastUpdated = 0L;

    @Override
    public Map<String, CleanCategory> getCaches() {
        // Returns the live concurrent map, so readers see later setCaches and clears.
        return results;
    }

    @Override
    public synchronized void setCaches(Map<String, CleanCategory> categories) {
        results.clear();
        results.putAll(categories);
        lastUpdated = System.currentTimeMillis();
    }

    @Override
    public synchronized boolean isReady() {
        final long timespan = System.currentTimeMillis() - lastUpdated;
        boolean valid = timespan < IDEA_CACHE_TIME;
        if (!valid) {
            if (!results.isEmpty()) {
                results.clear();
            }
        }
        return valid;
    }

}
