/*
 * Handles a tap on one screenshot. The index stored in the clicked view's tag selects either the
 * video at that index, opened through DeviceUtils, or an image preview starting at that index.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.androidstore.model.AppInfoDetailOv;
import com.baidu.androidstore.ui.ImagePreviewActivity;
import com.baidu.androidstore.utils.DeviceUtils;

class ScreenshotClickListener implements View.OnClickListener {
    final AppInfoDetailOv detail;
    final AppInfoCardView owner;

    ScreenshotClickListener(AppInfoCardView owner, AppInfoDetailOv detail) {
        this.owner = owner;
        this.detail = detail;
    }

    @Override
    public void onClick(View v) {
        if (detail.getImages().size() > 0) {
            // The tag is the Integer set by renderScreenshots, and parsing its string form gives
            // back the index.
            int position = Integer.parseInt(v.getTag().toString());
            String videoUrl = detail.getVideoUrl(position);
            // A video opens directly unless the app's package matches one hard-coded name; that
            // app always falls back to the image preview.
            if (!TextUtils.isEmpty(videoUrl) && !detail.getPackageName().equals("com.google.android.youtube")) {
                DeviceUtils.openVideo(videoUrl, owner.context);
            } else {
                Bundle params = new Bundle();
                ImagePreviewActivity.start(owner.context, 0, position, detail.getImages(), params);
            }
        }
    }
}
