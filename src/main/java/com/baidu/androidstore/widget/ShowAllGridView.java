/*
 * A grid that measures itself tall enough for all its rows. It passes the parent's height limit on
 * as a very large AT_MOST bound, so the grid is not cut to the available height and does not
 * scroll by itself.
 */
package com.baidu.androidstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示完全的GridView
 */
public class ShowAllGridView extends GridView {

	public ShowAllGridView(Context context) {
		super(context);
	}

	public ShowAllGridView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ShowAllGridView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift by 2 keeps the size clear of the top two bits, which MeasureSpec uses to store
		// the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
