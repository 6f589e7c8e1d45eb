/*
 * Data source that serves InstalledAppInfo values from a string-keyed concurrent map, either a
 * fresh empty map or one the caller passes in.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

import java.util.concurrent.ConcurrentHashMap;

public class DataRequest extends MapDataSource<InstalledAppInfo> {

    public DataRequest() {
        super();
    }

    public DataRequest(ConcurrentHashMap<String, InstalledAppInfo> map) {
        super(map);
    }
}
