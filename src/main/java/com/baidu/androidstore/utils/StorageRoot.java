/*
 * Three fixed root paths, each matched as a substring of /proc/mounts lines.
 */
package com.baidu.androidstore.utils;

/**
 * 存储目录跟路径：/system、/data、/cache
 * 
 */
public enum StorageRoot {

    System("/system"), Data("/data"), Cache("/cache");

    private StorageRoot(String path) {
        this.path = path;
    }

    public String path;
}
