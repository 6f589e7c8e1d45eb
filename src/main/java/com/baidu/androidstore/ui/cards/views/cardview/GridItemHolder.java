/*
 * Looks up a grid cell's icon, name and corner views once, so GridCardAdapter can reuse them
 * through the view's tag instead of searching again.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.RotateTextView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class GridItemHolder {
    public RecyclingImageView icon;
    public TextView nameText;
    public RotateTextView cornerText;

    public GridItemHolder(View itemView) {
        icon = (RecyclingImageView) itemView.findViewById(R.id.simple_grid_item_icon);
        nameText = (TextView) itemView.findViewById(R.id.simple_grid_item_name);
        cornerText = (RotateTextView) itemView.findViewById(R.id.simple_grid_item_corner);
        // The corner view may be absent from the layout; when it is present, it is rotated 315
        // degrees.
        if (cornerText != null) {
            cornerText.setDegrees(315);
        }
    }
}
