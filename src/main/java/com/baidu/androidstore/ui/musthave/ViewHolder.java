/*
 * Holds a grid cell's icon and name views; MustHaveAdapter.getView stores it as the cell's tag so
 * a recycled cell can reuse it.
 */
package com.baidu.androidstore.ui.musthave;

import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

public class ViewHolder {
    RecyclingImageView icon;
    TextView nameView;
    final MustHaveAdapter adapter;

    public ViewHolder(MustHaveAdapter adapter) {
        this.adapter = adapter;
    }

}
