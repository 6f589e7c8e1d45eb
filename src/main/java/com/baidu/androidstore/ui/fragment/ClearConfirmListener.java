/*
 * Positive-button handler for the clear-history dialog: it runs the fragment's applyDeletion,
 * which clears finished tasks and refreshes the list.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.DialogInterface;

class ClearConfirmListener implements DialogInterface.OnClickListener {
    final DownloadMgrFragment fragment;

    ClearConfirmListener(DownloadMgrFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.applyDeletion();
    }
}
