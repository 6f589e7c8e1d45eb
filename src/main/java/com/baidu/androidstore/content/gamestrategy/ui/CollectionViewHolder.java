/*
 * Keeps the image and title views of one collection row, so the adapter can reuse an inflated row
 * without looking up its views again.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

public final class CollectionViewHolder {

	final GameStrategyCollectionAdapter adapter;
	RecyclingImageView image;
	TextView title;

	public CollectionViewHolder(GameStrategyCollectionAdapter adapter) {
		this.adapter = adapter;
	}

}
