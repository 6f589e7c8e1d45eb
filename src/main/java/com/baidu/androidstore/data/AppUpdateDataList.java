package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppUpdateInfo;

/**
 * Update entries, most recently installed first.
 */
public class AppUpdateDataList  extends BaseDataList<AppUpdateInfo> {

    public AppUpdateDataList(DataSource<AppUpdateInfo> source) {
        super(source);
        comparator = new ValueComparator();
    }
}
