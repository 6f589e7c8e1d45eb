/*
 * Holds the "more" layout for a TopChartsAdapter footer row, along with the owning adapter.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;

final class MoreViewHolder {

    final TopChartsAdapter adapter;

    LinearLayout moreLayout;

    public MoreViewHolder(TopChartsAdapter adapter, View view) {
        this.adapter = adapter;

        moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
    }
}
