package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppDownloadTask;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Download tasks kept in a String-keyed concurrent map.
 */
public class AppTaskDataSource extends MapDataSource<AppDownloadTask> {

    public AppTaskDataSource() {
        super();
    }

    /**
     * The given map is shared, not copied, so later changes show up after the next refresh().
     */
    public AppTaskDataSource(ConcurrentHashMap<String, AppDownloadTask> map) {
        super(map);
    }
}
