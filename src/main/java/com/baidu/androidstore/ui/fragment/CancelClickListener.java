/*
 * Negative-button handler for the clear-history dialog; it takes no action, so history and
 * deleteApkChecked stay as they were.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final DownloadMgrFragment fragment;

    CancelClickListener(DownloadMgrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
