/*
 * Holds the views of one related-app row, found once when the row is inflated, and the app and
 * position last bound to it.
 */
package com.baidu.androidstore.ui.cards.views.adapter;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class RelatedItemHolder {

	TextView name;
	TableRow levelRow;
    TextView sizeText;

	InstallButton installButton;
	RecyclingImageView icon;
	/**
	 * Set on each bind and read by the click listener, so it reports the app and position the row
	 * shows.
	 */
	AppInfoOv app;
	int position;
	/**
	 * Hidden for the last row of the list and shown for all others.
	 */
	View divider;
	
	RelatedItemHolder(View view) {
		this.icon = (RecyclingImageView) view.findViewById(R.id.iv_app_logo);
		this.name = (TextView) view.findViewById(R.id.tv_app_name);
		this.levelRow = (TableRow) view.findViewById(R.id.tr_app_level);
		this.sizeText = (TextView) view.findViewById(R.id.tv_app_size_download_num);
		this.divider = view.findViewById(R.id.view_line);
		this.installButton = (InstallButton) view.findViewById(R.id.installButton);
	}
}
