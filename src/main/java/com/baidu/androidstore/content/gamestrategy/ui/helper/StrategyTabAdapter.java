/*
 * Pager adapter that builds one GameStrategyListFragment per StrategyTabOv and titles each page
 * with that tab's title. Each fragment gets the category id, the tab's name2, group name and
 * cards, plus the page position. The tab list is kept by reference, and a null list or an empty
 * one both give zero pages.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

import android.support.v4.view.ViewPager;

import com.baidu.androidstore.content.gamestrategy.ov.StrategyTabOv;
import com.baidu.androidstore.content.gamestrategy.ui.GameStrategyListFragment;
import com.baidu.androidstore.ui.BaseTabPagerAdapter;
import com.baidu.androidstore.ui.appstatus.SuperActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;

import java.util.List;

public class StrategyTabAdapter extends BaseTabPagerAdapter {

    private List<StrategyTabOv> tabs;
    private String categoryId;

    public StrategyTabAdapter(SuperActivity activity, ViewPager viewPager, String categoryId,
            List<StrategyTabOv> tabs) {
        super(activity, viewPager);
        this.categoryId = categoryId;
        this.tabs = tabs;
    }

    @Override
    public BaseFragment createFragment(int position) {
        BaseFragment fragment = null;
        // Out-of-range positions yield a null fragment, and with no tabs every position is out of
        // range.
        if (position >= 0 && position < getCount()) {
            StrategyTabOv tab = tabs.get(position);
            fragment = GameStrategyListFragment.newInstance(categoryId, tab.getName2(),
                    tab.getGroupName(), tab.getCards(), position);
        }
        return fragment;
    }

    /**
     * The screen that hears the pages change after the tabs (GameStrategyTabActivity).
     */
    public void setScrollListener(ViewPager.OnPageChangeListener listener) {
        attachNavView(listener);
    }

    @Override
    public int getCount() {
        return tabs == null || tabs.size() == 0 ? 0 : tabs.size();
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Gives an empty title when there are no tabs; otherwise position must be below getCount.
        return tabs == null || tabs.size() == 0 ? "" : tabs.get(position).getTitle();
    }

}
