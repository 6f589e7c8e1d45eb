/*
 * Holds the settings for scanning one directory: path, priority, threshold, batch size, recursion
 * and excluded sub-paths.
 */
package com.baidu.androidstore.clean.scan.task;

import java.util.ArrayList;

/**
 * scan configuration
 */
/*package*/final class ScanConfig {

    /**
     * priority
     */
    /*package*/int priority;

    boolean recursive = false;

    /*package*/int threshold = 30;

    /**
     * scan directory
     */
    String path;

    int batchSize = 15;

    /*package*/ArrayList<String> excludedPaths = new ArrayList<String>();

    /**
     * Used only by copy, which sets every field itself.
     */
    private ScanConfig() {
    }

    /*package*/ScanConfig(String path) {
        // Priority defaults to 1 here, with threshold 30, batch size 15 and recursion off.
        this.path = path;
        this.priority = 1;
    }

    private ScanConfig(String path, int priority) {
        this.path = path;
        this.priority = priority;
    }

    /*package*/ScanConfig(String path, int priority, int threshold, int batchSize) {
        this.path = path;
        this.priority = priority;
        this.threshold = threshold;
        this.batchSize = batchSize;
    }

    /**
     * copy it
     */
    public ScanConfig copy() {
        ScanConfig newConf = new ScanConfig();
        newConf.path = this.path;
        newConf.priority = this.priority;
        newConf.threshold = this.threshold;
        newConf.batchSize = this.batchSize;
        newConf.recursive = this.recursive;
        // A new list, so adding excluded paths to the copy leaves the original's list unchanged.
        newConf.excludedPaths = new ArrayList<String>(this.excludedPaths);
        return newConf;
    }

    public void addExcludedPath(String subPath) {
        excludedPaths.add(subPath);
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }
}
