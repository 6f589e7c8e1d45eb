/*
 * List view with only pass-through constructors, so all of its behavior comes from
 * ScrollLoadMoreStatisListView. Both constructors take attributes, for creation from XML with or
 * without a default style.
 */
package com.baidu.androidstore.content.gamestrategy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

public class StrategyListView extends ScrollLoadMoreStatisListView {
    public StrategyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StrategyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
