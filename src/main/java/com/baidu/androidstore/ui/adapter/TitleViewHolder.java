/*
 * Caches the views of a chart title row: one frame, with its name, for the ranking style, and one
 * frame, with its name and background image, for the topic style.
 */
package com.baidu.androidstore.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.nostra13.universalimageloader.view.RecyclingImageView;

final class TitleViewHolder {

    final TopChartsAdapter adapter;
    RecyclingImageView bgView;
    TextView nameView;
    TextView nameView1;
    /**
     * bindTitleItem shows exactly one of these two frames, depending on the adapter's mode.
     */
    FrameLayout frame;
    FrameLayout frame1;

    public TitleViewHolder(TopChartsAdapter adapter, View view) {
        this.adapter = adapter;

        nameView = (TextView) view.findViewById(R.id.tv_top_charts_name);
        frame = (FrameLayout) view.findViewById(R.id.fl_top_charts);
        frame1 = (FrameLayout) view.findViewById(R.id.fl_top_charts_1);
        nameView1 = (TextView) view.findViewById(R.id.tv_top_charts_name_1);
        bgView = (RecyclingImageView) view.findViewById(R.id.iv_top_charts_bg);
    }
}
