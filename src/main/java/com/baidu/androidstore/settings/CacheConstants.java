package com.baidu.androidstore.settings;

/**
 * Response cache switch and the cache lifetimes (ms) per kind of page, filled from the client
 * config by CacheConfigReader.
 */
public class CacheConstants {
    public static boolean enabled;
    public static long appCacheMillis;
    public static long gameCacheMillis;
    public static long detailCacheMillis;
    public static long bannerCacheMillis;
    public static long smallBannerCacheMillis;
    public static long youCacheMillis;
    public static long appCateCacheMillis;
    public static long hotCateCacheMillis;
    public static long newHotCacheMillis;
}
