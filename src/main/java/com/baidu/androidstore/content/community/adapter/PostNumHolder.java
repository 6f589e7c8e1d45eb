/*
 * Caches a forum cell's image, name and post count views and the entry bound to it, so
 * PostNumAdapter can rebind recycled cells.
 */
package com.baidu.androidstore.content.community.adapter;

import android.widget.TextView;

import com.baidu.androidstore.content.community.data.SinglePostNumInfo;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class PostNumHolder {
    public SinglePostNumInfo info;
    public RecyclingImageView image;
    public TextView theme;
    public TextView postNum;

    final PostNumAdapter adapter;

    public PostNumHolder(PostNumAdapter adapter) {
        this.adapter = adapter;
    }
}
