/*
 * Opens the picture viewer when an image in a previewed article is tapped. It treats the tapped
 * view's id as a position in the activity's imageUrls list and passes the whole list along.
 */
package com.baidu.androidstore.previewer;

import android.view.View;

import com.baidu.androidstore.community.ImageInfo;
import com.baidu.androidstore.community.ui.PhotoShowMode;
import com.baidu.androidstore.community.ui.PicShowAndSelectActivity;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;

class ImageClickListener implements View.OnClickListener {

    final AppPreviewArticleActivity activity;

    ImageClickListener(AppPreviewArticleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.imageUrls != null && activity.imageUrls.size() != 0) {
            int id = v.getId();
            Logger.debug(AppPreviewArticleActivity.TAG,
                    "img click id : " + id + " , size : " + activity.imageUrls.size());
            // For example, with three URLs an id of 2 opens the third image, while an id of 3 or
            // View.NO_ID (-1) is ignored.
            if (id >= 0 && id < activity.imageUrls.size()) {
                PicShowAndSelectActivity.start(activity, PhotoShowMode.FEED_PIC_SHOW, id,
                        (ArrayList<ImageInfo>) ImageInfo.fromPaths(activity.imageUrls));
            }
        }
    }
}
