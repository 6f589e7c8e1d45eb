/*
 * Sorted list of download tasks, ordered by AppTimeComparator with the oldest state change first.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppDownloadTask;

public class SortedDataList extends BaseDataList<AppDownloadTask> {

    public SortedDataList(DataSource<AppDownloadTask> source) {
        super(source);
        comparator = new AppTimeComparator();
    }
}
