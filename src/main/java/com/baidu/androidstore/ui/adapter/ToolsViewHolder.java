/*
 * Holds one tools row's views; ToolsAdapter.getView fills them right after inflating a row and
 * reads them back from the view tag when the row is recycled.
 */
package com.baidu.androidstore.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

class ToolsViewHolder {
    final ToolsAdapter owner;

    TextView nameView;
    RecyclingImageView iconView;
    TextView msgView;
    ImageView circleView;

    ToolsViewHolder(ToolsAdapter owner) {
        this.owner = owner;
    }
}
