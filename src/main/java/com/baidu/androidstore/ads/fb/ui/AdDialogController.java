package com.baidu.androidstore.ads.fb.ui;

import android.app.Dialog;

/**
 * Holds the dialog an ad is shown in, so that AdsManager.destroy can close it. Nothing in the
 * tree opens such a dialog; destroy is the one member the manager calls.
 */
public class AdDialogController {
    private Dialog dialog;

    public void destroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
