/*
 * Caches an image cell's image view and GIF badge with the ImageInfo last bound, for reuse by
 * PicGridAdapter; info is set only for image cells, not the add cell.
 */
package com.baidu.androidstore.content.community.adapter;

import android.widget.ImageView;

import com.baidu.androidstore.content.community.ImageInfo;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class ThumbnailHolder {
    public ImageInfo info;
    public RecyclingImageView image;
    public ImageView gifIcon;

    final PicGridAdapter adapter;

    public ThumbnailHolder(PicGridAdapter adapter) {
        this.adapter = adapter;
    }

}
