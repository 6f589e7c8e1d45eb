/*
 * Finds and keeps the views of one hot category row: the category area with its icon and name, and
 * two app areas, each wrapped in its own AppGridViewHolder. The adapter creates one of these for
 * each inflated row and stores it as the row's tag, so recycled rows skip these lookups.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

/*
 * ViewHolder for the Listview of Category Page
 */
final class HotCategoryHolder {
    final HotCategoryAdapter adapter;
    View categoryLayout;
    View appLayout1;
    // Internal view holders.
    final AppGridViewHolder appHolder1;
    View appLayout2;
    // Internal view holders.
    final AppGridViewHolder appHolder2;
    RecyclingImageView iconView;
    TextView nameView;

    public HotCategoryHolder(HotCategoryAdapter adapter, View view) {
        this.adapter = adapter;
        // Initialize holder views.
        categoryLayout = view.findViewById(R.id.ll_hot_category);
        // for first app
        appLayout1 = view.findViewById(R.id.ll_gv_app_item_1);
        // Each app area gets its own sub-holder, which lets bindAppItem fill both slots with the
        // same code. The layout must contain both ll_gv_app_item ids.
        appHolder1 = new AppGridViewHolder(appLayout1);
        // for second app
        appLayout2 = view.findViewById(R.id.ll_gv_app_item_2);
        appHolder2 = new AppGridViewHolder(appLayout2);
        iconView = (RecyclingImageView) view
                .findViewById(R.id.iv_hot_category_icon);
        nameView = (TextView) view.findViewById(R.id.tv_hot_category_name);
    }

}
