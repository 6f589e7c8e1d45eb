/*
 * Listener told when an app entry is shown, hidden or dismissed, each time with the context, the
 * app info and the related view.
 */
package com.baidu.androidstore.ui.appstatus;

import android.content.Context;
import android.view.View;

import com.baidu.androidstore.model.AppInfoOv;

public interface AppInfoActionListener {

    void onAppInfoShow(Context context, AppInfoOv appInfo, View view);

    void onAppInfoHide(Context context, AppInfoOv appInfo, View view);

    void onAppInfoDismiss(Context context, AppInfoOv appInfo, View view);

}
