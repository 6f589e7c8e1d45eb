/*
 * Plain settings that applyCacheConfig copies one by one onto a request's cache flags.
 */
package com.baidu.androidstore.net.request2;

public class CacheConfig {
    public boolean readCache;
    public boolean writeCache;
    public boolean readCacheIfFailed;
    public boolean onlyLoadCache;
    public String defaultCacheFile;
    public long cacheTtl;
}
