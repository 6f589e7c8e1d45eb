/*
 * Caches the child views of one list row so an adapter can bind data without repeated lookups. The
 * constructor looks up each view by id in the inflated row, and any view missing from that layout
 * is left null by findViewById. One holder serves both the app fields and the group title and
 * summary of a row.
 */
package com.baidu.androidstore.clean.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

class AppViewHolder {
    public RecyclingImageView icon;
    public TextView name;
    public TextView version;
    public TextView size;
    public ImageButton actionButton;
    public TextView groupTitle;
    public TextView groupSummary;
    public View actionLayout;

    public AppViewHolder(View layoutView) {
        icon = (RecyclingImageView) layoutView.findViewById(R.id.app_icon);
        name = (TextView) layoutView.findViewById(R.id.app_name);
        version = (TextView) layoutView.findViewById(R.id.app_version);
        size = (TextView) layoutView.findViewById(R.id.app_size);
        actionButton = (ImageButton) layoutView.findViewById(R.id.action_button);
        actionLayout = layoutView.findViewById(R.id.action_layout);
        groupTitle = (TextView) layoutView.findViewById(R.id.install_group_title);
        groupSummary = (TextView) layoutView.findViewById(R.id.install_group_summary);
    }
}
