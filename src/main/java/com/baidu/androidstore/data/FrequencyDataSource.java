/*
 * Sorted list of installed apps, ordered through IndexComparator by ascending index and then by
 * name.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

public class FrequencyDataSource extends BaseDataList<InstalledAppInfo> {

    public FrequencyDataSource(DataSource<InstalledAppInfo> source) {
        super(source);
        comparator = new IndexComparator(this);
    }

}
