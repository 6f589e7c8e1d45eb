/*
 * Caches a thumbnail cell's image view, GIF badge and the URI last loaded into it, for reuse by
 * FeedPicAdapter.
 */
package com.baidu.androidstore.content.community.adapter;

import android.widget.ImageView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

public class FeedPicHolder {
    public RecyclingImageView image;
    public ImageView gifIcon;
    public String url;
    final FeedPicAdapter adapter;

    public FeedPicHolder(FeedPicAdapter adapter) {
        this.adapter = adapter;
    }
}
