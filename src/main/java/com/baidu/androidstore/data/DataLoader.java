/*
 * Gives BaseDataList the InstalledTimeComparator through its inherited comparator field.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.AppUpdateInfo;

/**
 * Update entries, most recently installed first.
 */
public class DataLoader  extends BaseDataList<AppUpdateInfo> {

    public DataLoader(DataSource<AppUpdateInfo> source) {
        super(source);
        comparator = new InstalledTimeComparator();
    }
}
