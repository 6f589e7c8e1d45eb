/*
 * Draws a tab strip whose tabs are inflated from a blue layout and share the row equally, with the
 * selected tab marked by colour and by an icon view. addTab inflates each tab and wires it to the
 * shared click listener. setCurrentItem needs a bound ViewPager: it moves the pager and then
 * restyles every tab so only the chosen one is highlighted.
 */
package com.baidu.androidstore.content.community.widget;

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

    /**
     * Width 0 with weight 1 splits the container evenly, so with three tabs each gets a third of
     * the row. An iconRes of 0 leaves the layout's icon unset.
     */
    @Override
    protected void addTab(int index, CharSequence title, int iconRes) {
        TabPageItemView item = (TabPageItemView) inflater
                .inflate(R.layout.community_tab_page_item_view_blue, null);
        item.setIndex(index);
        item.setFocusable(true);
        item.setOnClickListener(clickListener);
        item.setTitle(title);
        if (0 != iconRes) {
            item.setIconRes(iconRes);
        }
        container.addView(item,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Every tab is restyled on each call, so no earlier highlight survives, and onTabSelected
     * fires only for the tab whose position matches. An index outside the tab range highlights no
     * tab.
     */
    @Override
    public void setCurrentItem(int index) {
        if (null == viewPager) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            currentIndex = index;
            viewPager.setCurrentItem(index);
            int tabCount = container.getChildCount();
            for (int i = 0; i < tabCount; i++) {
                TabPageItemView child = (TabPageItemView) container
                        .getChildAt(i);
                boolean isSelected = (i == index);
                child.setSelected(isSelected);
                // The icon view acts as the green selection marker: its background is set on every
                // tab, but only the selected tab makes it visible.
                child.iconView
                        .setBackgroundResource(R.color.color_tab_txt_pressed_green);
                if (isSelected) {
                    onTabSelected(index);
                    child.titleView.setTextColor(resources
                            .getColor(R.color.color_tab_txt_pressed_green));
                    child.iconView.setVisibility(View.VISIBLE);
                } else {
                    child.titleView.setTextColor(resources
                            .getColor(R.color.color_textview_text_1));
                    child.iconView.setVisibility(View.GONE);
                }
            }

        }
    }

}
