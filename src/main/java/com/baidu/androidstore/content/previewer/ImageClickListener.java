/*
 * Opens the full-screen picture viewer for a tapped article image, using the clicked view's id as
 * the index into the activity's imageUrls. Example: a view with id 2 and three URLs opens the
 * viewer at the third image, while ids outside 0 to 2 are ignored.
 */
package com.baidu.androidstore.content.previewer;

import android.view.View;

import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.ui.PhotoShowType;
import com.baidu.androidstore.content.community.ui.PicShowAndSelectActivity;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;

class ImageClickListener implements View.OnClickListener {

    final AppPreviewArticleActivity activity;

    ImageClickListener(AppPreviewArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Before bindArticle has stored the converted view's URL list, or when that list is empty,
        // clicks do nothing.
        if (activity.imageUrls == null || activity.imageUrls.size() == 0) return;

        final int index = v.getId();
        Logger.i(AppPreviewArticleActivity.LOG_TAG, "img click id : " + index + " , size : " + activity.imageUrls.size());

        if (index >= 0 && index < activity.imageUrls.size()) {
            PicShowAndSelectActivity.launch(activity, PhotoShowType.FEED_PIC_SHOW, index, (ArrayList<ImageInfo>) ImageInfo.fromPaths(activity.imageUrls));
        }

    }
}
