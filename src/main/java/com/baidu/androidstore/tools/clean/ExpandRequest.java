/*
 * Pairs a list row view with the APK entry it shows, kept for a deferred expand.
 */
package com.baidu.androidstore.tools.clean;

import android.view.View;

class ExpandRequest {
    public View view;
    public ApkFileInfo apkInfo;

    public ExpandRequest(View view, ApkFileInfo apkInfo) {
        this.view = view;
        this.apkInfo = apkInfo;
    }
}
