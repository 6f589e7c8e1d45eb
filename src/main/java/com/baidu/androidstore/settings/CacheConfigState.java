package com.baidu.androidstore.settings;

public class CacheConfigState {
    /**
     * Set true only after parseConfig applies every section without error.
     */
    public static boolean loaded = false; // cache parse config state
}
