/*
 * Sorted list of installed apps, ordered by SizeNameComparator with the largest first and then by
 * name.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

public class SizeDataSource extends BaseDataList<InstalledAppInfo> {

    public SizeDataSource(DataSource<InstalledAppInfo> source) {
        super(source);
        comparator = new SizeNameComparator(this);
    }
}
