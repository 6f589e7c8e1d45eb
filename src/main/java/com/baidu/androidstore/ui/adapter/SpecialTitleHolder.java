/*
 * Caches the title layout, empty view and name text of a special-activity group title row, with a
 * reference to its SpecialActAdapter, for bindTitleItem to fill on each rebind.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;

final class SpecialTitleHolder {

    final SpecialActAdapter adapter;

    LinearLayout titleLayout;

    View emptyView;

    TextView nameView;

    public SpecialTitleHolder(SpecialActAdapter adapter, View view) {
        this.adapter = adapter;

        titleLayout = (LinearLayout) view.findViewById(R.id.ll_special_title);
        emptyView = view.findViewById(R.id.view_special_empty);
        nameView = (TextView) view.findViewById(R.id.tv_special_list_name);
    }
}
