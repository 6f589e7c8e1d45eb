/*
 * Holds one titled group of installed apps together with the flat list positions it covers, from
 * offset onward for as many positions as it has apps.
 */
package com.baidu.androidstore.clean.ui;

import java.util.List;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

public class AppGroup {
    public String title;
    public String summary;
    public List<InstalledAppInfo> apps;
    int offset;

    public AppGroup(int offset, String title, String summary,
                    List<InstalledAppInfo> apps) {
        this.title = title;
        this.summary = summary;
        this.apps = apps;
        this.offset = offset;
    }

    public int getSize() {
        return apps == null ? 0 : apps.size();
    }

    public boolean contains(int position) {
        // Half-open range: offset 5 with 3 apps covers positions 5, 6 and 7, but not 8.
        return position >= offset && position < offset + getSize();
    }
}
