/*
 * Data source that serves AppUpdateInfo values from a string-keyed concurrent map, either its own
 * empty map or one the caller shares.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppUpdateInfo;

import java.util.concurrent.ConcurrentHashMap;

public class AppDataSource extends MapDataSource<AppUpdateInfo> {

    public AppDataSource() {
        super();
    }

    public AppDataSource(ConcurrentHashMap<String, AppUpdateInfo> map) {
        super(map);
    }
}
