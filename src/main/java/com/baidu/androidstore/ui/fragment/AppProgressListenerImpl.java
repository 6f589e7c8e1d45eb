/*
 * Forwards each download progress callback to the fragment's adapter, which updates the row for
 * that app id.
 */
package com.baidu.androidstore.ui.fragment;

import com.baidu.androidstore.appmanager.ProgressListener;

class AppProgressListenerImpl implements ProgressListener {
    final DownloadMgrFragment fragment;

    AppProgressListenerImpl(DownloadMgrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgress(String appId, int progress) {
        fragment.downloadAdapter.updateProgress(appId, progress);
    }
}
