/*
 * Caches a picker cell's image and GIF badge with the ImageInfo and position last bound to it, so
 * SelectPhotoAdapter can rebind it and code reading the tag can tell which photo it shows.
 */
package com.baidu.androidstore.content.community.adapter;

import android.widget.ImageView;

import com.baidu.androidstore.content.community.ImageInfo;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class SelectPhotoHolder {
    public ImageInfo info;
    public RecyclingImageView image;
    public int position;
    public ImageView gifIcon;

    final SelectPhotoAdapter adapter;

    public SelectPhotoHolder(SelectPhotoAdapter adapter) {
        this.adapter = adapter;
    }
}
