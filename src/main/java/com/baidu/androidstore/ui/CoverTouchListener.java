package com.baidu.androidstore.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the cover shown over the image during the launcher preview. The cover takes
 * every touch, so the pager under it does not scroll; a tap on it leaves the preview.
 */
class CoverTouchListener implements View.OnTouchListener {

    final ImagePreviewActivity activity;

    CoverTouchListener(ImagePreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.setLauncherPreviewMode(false);
        }
        return true;
    }
}
