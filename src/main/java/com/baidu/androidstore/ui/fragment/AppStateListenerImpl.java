/*
 * Reacts to app state changes by first collapsing the fragment's expanded action row when that
 * task finishes or starts installing. It then rebuilds the list and updates the changed row's
 * status.
 */
package com.baidu.androidstore.ui.fragment;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;

class AppStateListenerImpl implements AppStateChangeListener {
    final DownloadMgrFragment fragment;

    AppStateListenerImpl(DownloadMgrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAppStateChanged(String sourceKey, AppState app) {
        if (app == AppState.FINISH || app == AppState.INSTALLING) {
            // pending is null when no row is expanded; only a row with the same source key is
            // collapsed.
            if (fragment.pending != null && sourceKey.equals(fragment.pending.app.sourceKey)) {
                fragment.clearPending();
            }
        }
        fragment.refreshList();
        fragment.downloadAdapter.updateStatus(sourceKey, app);
    }
}
