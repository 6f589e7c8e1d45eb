/*
 * Extends the common app row holder with the chart-specific views: the rank number and its
 * container, the first-place badge, a size-only text, and a topic description.
 * TopChartsAdapter.bindAppItem sets these views after the superclass has bound the shared ones.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;

final class TopChartsAppViewHolder extends AppViewHolder {

    final TopChartsAdapter adapter;
    TextView sortView;
    /**
     * Shown or hidden as a whole according to the adapter's hideDivider flag.
     */
    View numberContainer;
    TextView sizeView2;
    View no1View;
    FrameLayout appItemFrame;
    TextView specialDescView;
    
    public TopChartsAppViewHolder(TopChartsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        
        appItemFrame = (FrameLayout) view.findViewById(R.id.fl_top_charts_app_item);
        numberContainer = view.findViewById(R.id.number_container);
        sortView = (TextView) view.findViewById(R.id.tv_app_list_sort);
        sizeView2 = (TextView) view.findViewById(R.id.tv_app_size);
        no1View = view.findViewById(R.id.iv_no1);
        specialDescView = (TextView) view.findViewById(R.id.tv_special_app_desc);
    }
}
