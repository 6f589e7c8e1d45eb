/*
 * Per-rule accumulator filled by ItemDistributor: the rule, its cached title segments, the paths
 * it matched, and their summed file count and size.
 */
package com.baidu.androidstore.clean.scan.task;

import com.baidu.androidstore.clean.media.query.ScanRecord;

import java.util.ArrayList;

public class ScanGroup {
    public ScanRecord rule;
    public ArrayList<String> matchedPaths = new ArrayList<>();
    public long size;
    public long fileCount;
    public String[] pathSegments;

    public ScanGroup(ScanRecord rule) {
        this.rule = rule;
    }
}
