/*
 * Caches the views of one child row, so a recycled row can be rebound without looking its views up
 * again. bind fills the title, size and checkbox from a MultiPathTrashItem, while ChildItemAdapter
 * attaches the click listeners to rootLayout and checkboxLayout.
 */
package com.baidu.androidstore.clean.ui.spaceclean.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.utils.format.SizeFormatter;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class ChildViewHolder {
    public TextView sizeText;
    public RecyclingImageView icon;
    public TextView titleText;
    public CheckBox checkBox;
    public LinearLayout checkboxLayout;
    public RelativeLayout rootLayout;

    /**
     * The row layout must contain all six ids; any id that is missing leaves its field null.
     */
    public ChildViewHolder(View convertView) {
        sizeText = (TextView) convertView.findViewById(R.id.tv_child_size);
        icon = (RecyclingImageView) convertView.findViewById(R.id.iv_child_icon);
        titleText = (TextView) convertView.findViewById(R.id.tv_child_title);
        checkBox = (CheckBox) convertView.findViewById(R.id.cb_child_chexkbox);
        checkboxLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_child_checkbox_layout);
        rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root_layout);
    }

    /**
     * All three fields are set on every bind because rows are recycled. The title shows description.
     * The icon is not set here.
     */
    public void bind(MultiPathTrashItem trashItem) {
        titleText.setText(trashItem.description);
        sizeText.setText(SizeFormatter.format(trashItem.size));
        checkBox.setChecked(trashItem.selected);
    }
}
