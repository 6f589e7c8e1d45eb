/*
 * Event that bundles one search result's row view, app info, position and a count, all set only by
 * the constructor.
 */
package com.baidu.androidstore.appsearch.event;

import android.view.View;

import com.baidu.androidstore.model.AppInfoOv;

public class SearchResultItem {
	private int position;
	private AppInfoOv info;
	private int count;
	private View view;

	/**
	 * The arguments come in the order view, info, position, count.
	 */
	public SearchResultItem(View view, AppInfoOv info, int position, int count) {
		this.position = position;
		this.view = view;
		this.info = info;
		this.count = count;
	}

	public int getPosition() {
		return position;
	}

	public View getView() {
		return view;
	}

	public AppInfoOv getInfo() {
		return info;
	}

	public int getCount() {
		return count;
	}
}
