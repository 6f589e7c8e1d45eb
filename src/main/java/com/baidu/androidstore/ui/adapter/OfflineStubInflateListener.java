/*
 * Receives the inflated offline panel, either from a real ViewStub or through a direct call with
 * the saved view, and hands it to the manager. On the direct path the stub argument is null, and
 * it is not read.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.view.ViewStub;

import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.SlidingUpPanelLayout;

class OfflineStubInflateListener implements ViewStub.OnInflateListener {

    final OfflinePopupManager owner;

    OfflineStubInflateListener(OfflinePopupManager owner) {
        this.owner = owner;
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        Logger.info(OfflinePopupManager.TAG, "inflate finish");
        // The order matters: panelLayout must be set before initPanel reads it, and the slide
        // callbacks are attached before the fragment is added.
        owner.panelLayout = (SlidingUpPanelLayout)inflated;
        owner.initPanel();
        owner.addOfflineFragment();
    }
}
