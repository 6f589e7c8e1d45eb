/*
 * Records the row whose panel is open: its view for closing it again, its app for the panel flag,
 * and its position, read on a repeat tap and on delete.
 */
package com.baidu.androidstore.user.myapps;

import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.widget.ActionMoreItemView;

final class PendingMoreAction {

    final MyAppsActivity activity;

    public ActionMoreItemView moreView;

    public AppInfoOv appInfo;

    public int position;

    public PendingMoreAction(MyAppsActivity activity, ActionMoreItemView moreView,
                             AppInfoOv appInfo, int position) {
        this.activity = activity;
        this.moreView = moreView;
        this.appInfo = appInfo;
        this.position = position;
    }
}
