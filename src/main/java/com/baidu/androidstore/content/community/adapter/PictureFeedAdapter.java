/*
 * Subclass of FeedAdapter that changes only its two hooks: items render content in PICTURE mode
 * and offer LIKE_UNLIKE operations, and everything else comes from FeedAdapter.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;

import com.baidu.androidstore.content.community.widget.FeedContentMode;
import com.baidu.androidstore.content.community.widget.FeedOperationMode;

public class PictureFeedAdapter extends FeedAdapter {

    public PictureFeedAdapter(Context context) {
        super(context);
    }

    @Override
    protected FeedContentMode getContentType() {
        return FeedContentMode.PICTURE;
    }

    @Override
    protected FeedOperationMode getOperationType() {
        return FeedOperationMode.LIKE_UNLIKE;
    }

}
