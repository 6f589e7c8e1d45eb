/*
 * Caches one activity row's title and icon views so ActivityListAdapter can reuse rows.
 */
package com.baidu.androidstore.ui.adapter;

import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

class ActivityViewHolder {
    TextView titleText;
    RecyclingImageView icon;
}
