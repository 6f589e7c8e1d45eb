/*
 * Caches the title and image views of one CategoryGridAdapter cell, together with a reference to
 * that adapter.
 */
package com.baidu.androidstore.ui.adapter;

import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

final class ItemHolder {

    final CategoryGridAdapter parent;
    TextView title;
    RecyclingImageView image;

    ItemHolder(CategoryGridAdapter parent) {
        this.parent = parent;
    }

}
