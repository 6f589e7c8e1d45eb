/*
 * Holds the views of one AppGridAdapter cell so that they are looked up once when the cell is
 * inflated and reused after that.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

class CheckableAppGridViewHolder {
    public TextView name;
    public TextView size;
    public RecyclingImageView icon;
    public ImageView checkBox;
    public TextView category;
    public View root;
}
