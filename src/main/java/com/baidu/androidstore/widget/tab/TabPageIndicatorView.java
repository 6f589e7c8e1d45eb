/*
 * Keeps the tab selection and the pager's page in step in both directions. A tap runs
 * setCurrentItem, which moves the pager, marks the tab selected and scrolls it to the middle; the
 * pager's onPageSelected calls back into setCurrentItem. setViewPager must come first, since it
 * installs this view as the pager's listener and builds the tabs, and setCurrentItem throws
 * without a bound pager. notifyDataSetChanged rebuilds the tabs when the adapter's pages change.
 */
package com.baidu.androidstore.widget.tab;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;

/**
 * Row of tabs, one TabPageItemView a page of the bound ViewPager, titled by the adapter's page
 * titles. A tap on a tab selects its page; the pager's page changes select the tab and go on to
 * the listener set with setOnPageChangeListener.
 */
public class TabPageIndicatorView extends HorizontalScrollView implements ViewPagerTabListener {

    protected ViewPager viewPager;

    protected final LinearLayout container;

    /**
     * Index of the selected tab, kept within the tabs by notifyDataSetChanged.
     */
    protected int currentIndex;

    protected final LayoutInflater inflater;

    protected final Resources resources;

    /**
     * The pager's own listener slot holds this view, so outside code listens here and gets every
     * pager event forwarded.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    protected final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tab carries its page index from addTab, so a tap selects the page at that
            // index.
            setCurrentItem(((TabPageItemView) view).getIndex());
        }
    };

    public TabPageIndicatorView(Context context) {
        this(context, null);
    }

    public TabPageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // With fillViewport set, tabs that fit stretch across the whole width, and wider rows
        // scroll.
        setFillViewport(true);
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Binding the same pager again returns here, so the tabs are not rebuilt and the listener
        // is not reinstalled.
        if (viewPager == pager) {
            return;
        }
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = pager;
        // This replaces any listener already set on the pager.
        pager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        setViewPager(pager);
        // Runs after binding, since setCurrentItem needs the pager.
        setCurrentItem(initialPosition);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter and keeps the current index inside them.
     */
    public void notifyDataSetChanged() {
        container.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // A missing page title becomes an empty tab title.
            addTab(i, title == null ? "" : title, 0);
        }
        // Clamps a stale index: an index of 5 with 3 pages becomes 2, and with no pages it becomes
        // -1 so that no tab is selected.
        if (currentIndex >= count) {
            currentIndex = count - 1;
        }
        if (currentIndex >= 0) {
            setCurrentItem(currentIndex);
        }
        requestLayout();
    }

    protected void addTab(int index, CharSequence title, int iconRes) {
        TabPageItemView item = (TabPageItemView) inflater.inflate(R.layout.tab_page_item_view, null);
        item.setIndex(index);
        item.setFocusable(true);
        item.setOnClickListener(clickListener);
        item.setTitle(title);
        if (0 != iconRes) {
            item.setIconRes(iconRes);
        }
        // Zero width with weight 1 gives every tab an equal share of the row.
        container.addView(item,
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    public void setCurrentItem(int index) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        currentIndex = index;
        viewPager.setCurrentItem(index);
        int tabCount = container.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            // Only the tab at index is selected; an index outside the tabs leaves all of them
            // unselected.
            boolean selected = (i == index);
            container.getChildAt(i).setSelected(selected);
            if (selected) {
                onTabSelected(index);
            }
        }
    }

    /**
     * Scrolls the selected tab to the middle of the row.
     */
    protected void onTabSelected(int index) {
        View tab = container.getChildAt(index);
        if (tab != null) {
            // For example, a row width of 480 with a tab at left 600 and width 120 scrolls to 600
            // − 180 = 420. The visible part then runs from 420 to 900, and the tab's centre at 660
            // sits in its middle.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A pager swipe updates the tabs first, and then the outside listener hears of the change.
        setCurrentItem(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
