/*
 * Caches a row's name and size text views and fills them from a TrashItemModel.
 */
package com.baidu.androidstore.clean.ui.fastclean;

import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;

class ItemViewHolder {
    TextView nameView;
    TextView sizeView;

    ItemViewHolder(View itemView) {
        nameView = (TextView) itemView.findViewById(R.id.trash_group_item_name);
        sizeView = (TextView) itemView.findViewById(R.id.trash_group_item_size);
    }

    /**
     * Both fields are shown as given; size is already formatted text.
     */
    public void bind(TrashItemModel item) {
        nameView.setText(item.name);
        sizeView.setText(item.size);
    }

}
