/*
 * Plain holder that pairs a list view with the installed app information it displays.
 */
package com.baidu.androidstore.ui.fragment;

import android.view.View;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

class AppItemHolder {
    public View view;
    public InstalledAppInfo item;

    public AppItemHolder(View view, InstalledAppInfo item) {
        this.view = view;
        this.item = item;
    }
}
