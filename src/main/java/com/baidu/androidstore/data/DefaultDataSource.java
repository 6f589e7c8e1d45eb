/*
 * Sorted list of installed apps in case-insensitive name order, with the order supplied by
 * NameComparator.
 */
package com.baidu.androidstore.data;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

public class DefaultDataSource extends BaseDataList<InstalledAppInfo> {

    public DefaultDataSource(DataSource<InstalledAppInfo> source) {
        super(source);
        comparator = new NameComparator();
    }

}
