/*
 * Holds the child views of one collection row, found once when the row is inflated, plus the app
 * and position last bound to it.
 */
package com.baidu.androidstore.ui.cards.views.adapter;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cards.core.view.InstallButton;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.DrawableUtils;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class CollectionItemHolder {

	View view;
	
	TextView name;
	TableRow levelRow;
	InstallButton installButton;
	TextView size;
	RecyclingImageView icon;
	
	/**
	 * Written on every bind and read by the row's click listener, so a click reports the app the
	 * row currently shows.
	 */
	AppInfoOv app;
	int position;
	
	CollectionItemHolder(View view) {
		this.icon = (RecyclingImageView) view.findViewById(R.id.iv_gv_app_icon);
		// Each new row starts with the default no-icon image, which binding replaces only when the
		// app has an icon URL.
		icon.setImageDrawable(DrawableUtils.getDrawable(view.getResources(), R.drawable.icon_no_default));
		this.name = (TextView) view.findViewById(R.id.tv_gv_app_name);
		this.size = (TextView) view.findViewById(R.id.tv_gv_app_size);
		this.levelRow = (TableRow) view.findViewById(R.id.tr_app_level);
		this.installButton = (InstallButton) view.findViewById(R.id.installButton);
		this.view = view;
	}
}
