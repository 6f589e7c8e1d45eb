/*
 * Pairs the task whose action area is expanded with its row view; the fragment replaces view after
 * looking it up again.
 */
package com.baidu.androidstore.ui.fragment;

import android.view.View;

import com.baidu.androidstore.appmanager.AppDownloadTask;

class PendingClick {
    public View view;
    public AppDownloadTask app;

    public PendingClick(View view, AppDownloadTask app) {
        super();
        this.view = view;
        this.app = app;
    }

}
