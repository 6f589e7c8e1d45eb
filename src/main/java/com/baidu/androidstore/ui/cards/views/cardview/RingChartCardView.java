/*
 * Renders one entry of a ringtone chart list in one of three modes chosen from the bound
 * CollectionCard: a "more" link when the item is checked, a chart header when it has a list name,
 * and otherwise a ranked ringtone row that reuses an embedded RingCardView. The sections are
 * switched by visibility, so one inflated card can be rebound for any mode. Only the "more" view
 * gets a click listener here. It opens RingChartFragment for the chart inside
 * CustomFragmentActivity with a copy of the item, so the bound item keeps its checked flag.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.model.CollectionCard;
import com.baidu.androidstore.ui.CustomFragmentActivity;
import com.baidu.androidstore.ui.adapter.ItemBindable;
import com.baidu.androidstore.ui.fragment.RingChartFragment;

public class RingChartCardView extends FrameLayout implements ItemBindable {

    private View chartView;
    private View ringView;
    private TextView sortView;
    private ImageView no1View;
    private TextView topChartsNameView;
    private RingCardView ringCardView;
    private View moreView;

    CollectionCard chartItem;
    /**
     * Rank badge backgrounds for the first three places; the fourth color is shared by every later
     * place.
     */
    private int[] rankColors = new int[] { R.color.card_rank_num1_bg, R.color.card_rank_num2_bg,
            R.color.card_rank_num3_bg, R.color.card_rank_num4_bg };

    public RingChartCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static RingChartCardView create(Context context) {
        return (RingChartCardView) inflate(context, R.layout.ring_chart_item, null);
    }

    @Override
    public void bind(Object dataItem) {
        // Other item types, including null, are ignored and the card keeps its previous content.
        if (dataItem instanceof CollectionCard) {
            chartItem = (CollectionCard) dataItem;

            // Checked takes precedence over a list name, so a checked header item shows only the
            // "more" link.
            if (chartItem.isChecked()) {
                moreView.setVisibility(View.VISIBLE);
                ringView.setVisibility(View.GONE);
                chartView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(chartItem.getListName())) {
                ringView.setVisibility(View.GONE);
                chartView.setVisibility(View.VISIBLE);
                // Four tab characters are appended after the chart name.
                topChartsNameView.setText(chartItem.getListName() + "\t\t\t\t");
                topChartsNameView.setBackgroundResource(chartItem.getIconRes());
                moreView.setVisibility(View.GONE);
            } else {
                ringView.setVisibility(View.VISIBLE);
                chartView.setVisibility(View.GONE);

                // The embedded ring card is bound with jumpNormal true, so its artist logo is
                // shown.
                ringCardView.bindData(chartItem, true);

                // The item count serves as a zero-based rank. A count of 0 shows "1" on the first
                // color, a count of 2 shows "3" on the third color, and a count of 5 shows "6" on
                // the shared fourth color.
                int idx = chartItem.getItemCount();
                sortView.setText((chartItem.getItemCount() + 1) + "");
                sortView.setTextColor(Color.WHITE);
                sortView.setVisibility(View.VISIBLE);
                // The number-one image is always hidden on this branch; every rank, including the
                // first, is drawn as text.
                no1View.setVisibility(View.GONE);
                int backgroundRes;
                if (idx <= 3) {
                    backgroundRes = rankColors[idx];
                } else {
                    backgroundRes = rankColors[3];
                }
                sortView.setBackgroundResource(backgroundRes);

                moreView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        chartView = findViewById(R.id.chart);
        ringView = findViewById(R.id.ring);
        ringCardView = (RingCardView) findViewById(R.id.ringcard_item);
        sortView = (TextView) findViewById(R.id.tv_app_list_sort);
        topChartsNameView = (TextView) findViewById(R.id.tv_top_charts_name);
        moreView = findViewById(R.id.tv_more);
        no1View = (ImageView) findViewById(R.id.iv_no1);
        moreView.setOnClickListener(clickListener);
    }

    /**
     * Opens the full chart when "more" is clicked.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_more: {
                    // The copy is unchecked so that the opened chart receives a plain item, while
                    // the card's own item stays checked. The title comes from the charts string.
                    CollectionCard item = chartItem.copy();
                    item.setChecked(false);
                    Bundle bundle = RingChartFragment.createArguments(chartItem.getListId(), false, item);
                    Intent intent = CustomFragmentActivity.createIntent(getContext(), RingChartFragment.class,
                            StoreApplication.getAppContext().getString(R.string.charts), bundle);
                    getContext().startActivity(intent);
                    break;
                }

                // Clicks from any other view id do nothing.
                default:
                    break;
            }
        }
    };

}
