/*
 * Callback that receives the info of an app tapped in the grouped app list.
 */
package com.baidu.androidstore.clean.ui;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

public interface OnAppClickListener {
    void onAppClicked(InstalledAppInfo installedAppInfo);
}
