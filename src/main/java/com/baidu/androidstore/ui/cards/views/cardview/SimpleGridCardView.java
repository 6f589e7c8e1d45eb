/*
 * A framed card with a title and a grid of GridItem cells shown through a GridCardAdapter. Data
 * and the click listener are kept in fields, so they may be set before or after inflation.
 * onFinishInflate applies them to the grid, and later calls push them straight to the grid or
 * adapter. The title, by contrast, takes effect only when set after inflation.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.androidstore.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一种多列格子样式的卡片
 */
public class SimpleGridCardView extends FrameLayout {
    private TextView titleView;
    private GridView gridView;
    /**
     * Starts empty so the adapter built in onFinishInflate has a list when none was set.
     */
    private List<GridItem> dataSet = new ArrayList<GridItem>(0);
    private GridCardAdapter adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public SimpleGridCardView(Context context) {
        super(context);
    }

    public SimpleGridCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SimpleGridCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        titleView = (TextView) findViewById(R.id.grid_card_title);
        gridView = (GridView) findViewById(R.id.grid_card_content);
        gridView.setOnItemClickListener(itemClickListener);

        adapter = new GridCardAdapter(getContext(), dataSet);
        gridView.setAdapter(adapter);
    }

    public void setDataSet(List<GridItem> items) {
        // Kept so a call made before inflation is picked up by onFinishInflate.
        this.dataSet = items;

        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;

        if (gridView != null) {
            gridView.setOnItemClickListener(listener);
        }
    }

    public void setTitle(CharSequence title) {
        // Before inflation titleView is null and the title is discarded.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
