/*
 * Per-view cache of a banner tile's widgets and of the grid position it currently shows.
 */
package com.baidu.androidstore.ui.cards;

import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

class BannerViewHolder {

    public RecyclingImageView icon;

    public TextView title;

    public int position;

}
