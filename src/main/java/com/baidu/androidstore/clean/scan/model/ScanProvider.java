/*
 * Scan source that reports whether it is loaded, can be reset, and queries categories given a
 * white list.
 */
package com.baidu.androidstore.clean.scan.model;

import java.util.List;
import java.util.Map;

public interface ScanProvider {
    boolean isLoaded();

    void reset();

    Map<String, CleanCategory> query(List<String> whiteList);
}
