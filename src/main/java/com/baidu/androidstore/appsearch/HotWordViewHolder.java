/*
 * Caches a hot word cell's child views so recycled cells skip lookups; position tells onClick
 * which item the cell shows.
 */
package com.baidu.androidstore.appsearch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

public class HotWordViewHolder {
	public int position;
	public RecyclingImageView iconView;
	public ImageView tipView;
	public TextView nameView;
	public View coverView;
	public View itemView;

}
