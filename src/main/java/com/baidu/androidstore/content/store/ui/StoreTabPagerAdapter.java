/*
 * Builds the store screen's tab pager on top of HorizontalTabAdapter, passing null as the last
 * constructor argument to the base class. It holds three settings given at construction. Each time
 * the base class configures a tab fragment that is a HomeCardListFragment, configureFragment
 * copies those settings into it and switches off its auto-loading and statistics.
 */
package com.baidu.androidstore.content.store.ui;

import android.support.v4.view.ViewPager;
import android.widget.AbsListView;

import com.baidu.androidstore.model.HorizontalTabInfoOv;
import com.baidu.androidstore.ui.adapter.HorizontalTabAdapter;
import com.baidu.androidstore.ui.appstatus.SuperActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.widget.HorizontalNavView;

public class StoreTabPagerAdapter extends HorizontalTabAdapter {

    /**
     * The true default never survives, because the constructor always overwrites it.
     */
    private boolean pullEnabled = true;
    private String sourceTag;
    private AbsListView.OnScrollListener scrollListener;

    public StoreTabPagerAdapter(SuperActivity activity, ViewPager viewPager, HorizontalNavView navView, boolean pullEnabled, String tag, AbsListView.OnScrollListener listener) {
        super(activity, viewPager, navView, null);
        this.pullEnabled = pullEnabled;
        this.sourceTag = tag;
        scrollListener = listener;
    }

    @Override
    protected void configureFragment(BaseFragment fragment, HorizontalTabInfoOv tabInfoOv) {
        // The base configuration runs first, so the assignments below take effect after it.
        super.configureFragment(fragment, tabInfoOv);
        // Any other fragment type gets only the base configuration.
        if (fragment instanceof HomeCardListFragment) {
            HomeCardListFragment f = (HomeCardListFragment) fragment;
            f.pullEnabled = pullEnabled;
            f.reportSource = sourceTag;
            f.autoLoad = false;
            f.statsEnabled = false;
            f.externalScrollListener = scrollListener;
        }
    }
}
