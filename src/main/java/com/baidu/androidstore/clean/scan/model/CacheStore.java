/*
 * Store of scan results keyed by string, with a readiness flag.
 */
package com.baidu.androidstore.clean.scan.model;

import java.util.Map;

public interface CacheStore {
    boolean isReady();

    Map<String, CleanCategory> getCaches();

    void setCaches(Map<String, CleanCategory> caches);

}
