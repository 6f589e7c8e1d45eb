/*
 * Mirrors the clear-history dialog's checkbox into the fragment's deleteApkChecked flag, which
 * applyDeletion reads to decide whether installer files are deleted too.
 */
package com.baidu.androidstore.ui.fragment;

import android.widget.CompoundButton;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final DownloadMgrFragment fragment;

    CheckedChangeListener(DownloadMgrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.deleteApkChecked = isChecked;
    }
}
