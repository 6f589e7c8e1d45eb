/*
 * Tab strip that inflates its own blue-styled tab items and restyles the selection itself. Tabs
 * share the width equally. setCurrentItem needs a bound pager; it moves the pager, then walks
 * every tab, showing the indicator and highlight color on the chosen one and scrolling it into
 * view.
 */
package com.baidu.androidstore.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.widget.tab.TabPageIndicatorView;
import com.baidu.androidstore.widget.tab.TabPageItemView;

public class BlueTabPageIndicatorView extends TabPageIndicatorView {

	public BlueTabPageIndicatorView(Context context) {
		this(context, null);
	}

	public BlueTabPageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addTab(final int index, final CharSequence text, int resId) {
		final TabPageItemView v = (TabPageItemView) inflater.inflate(
				R.layout.community_tab_page_item_view_blue, null);
		v.setIndex(index);
		v.setFocusable(true);
		v.setOnClickListener(tabClickListener);
		v.setTitle(text);
		// An icon resource of 0 means the tab has no icon.
		if (resId != 0) {
			v.setIconRes(resId);
		}
		// A width of 0 with weight 1 splits the strip evenly, so 4 tabs each take a quarter.
		tabLayout.addView(v, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f));
	}

	@Override
	public void setCurrentItem(int item) {
		// The strip cannot be used until a pager has been bound.
		if (viewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		selectedIndex = item;
		viewPager.setCurrentItem(item);

		int tabCount = tabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			TabPageItemView child = (TabPageItemView) tabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			// Every indicator gets the same color; only its visibility marks the selected tab.
			child.indicatorView.setBackgroundResource(R.color.color_tab_txt_pressed_green);
			if (isSelected) {
				scrollToTab(item);
				child.titleView.setTextColor(resources
						.getColor(R.color.color_tab_txt_pressed_green));
				child.indicatorView.setVisibility(View.VISIBLE);
			} else {
				child.titleView.setTextColor(resources
						.getColor(R.color.color_textview_text_1));
				child.indicatorView.setVisibility(View.GONE);
			}
		}
	}

}
