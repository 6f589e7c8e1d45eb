/*
 * Drives a tabbed pager. The constructor registers this adapter with the ViewPager as both adapter
 * and page listener and links the MustHaveNavView indicator to the same pager. setTabs replaces
 * the tab list, clamps the start position, refreshes the pager and repopulates the indicator.
 * createFragment builds each page's fragment from the tab's class name, with position data written
 * into the tab's extras. releaseViews empties the tabs and fragments and detaches the indicator
 * and the pager's views.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.baidu.androidstore.model.FragmentTab;
import com.baidu.androidstore.ui.BaseTabPagerAdapter;
import com.baidu.androidstore.ui.appstatus.SuperActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.ui.fragment.HomeCardListFragment;
import com.baidu.androidstore.ui.musthave.MustHaveNavView;

import java.util.ArrayList;

public class TabPagerAdapter extends BaseTabPagerAdapter {

    private Context context;
    private ArrayList<FragmentTab> tabs;

    private ViewPager viewPager;

    private MustHaveNavView navView;


    /**
     * Constructor of <code>TabPagerAdapter</code>.
     *
     * @param activity
     * @param view the view to show tab indicator
     */
    public TabPagerAdapter(SuperActivity activity, ViewPager viewPager, MustHaveNavView view) {
        super(activity, viewPager);
        context = activity;
        tabs = new ArrayList<FragmentTab>();
        this.viewPager = viewPager;
        // Page events go to the overridden callbacks here, each of which passes on to
        // BaseTabPagerAdapter.
        this.viewPager.setOnPageChangeListener(this);
        // setPageMargin takes pixels, so pages are 18 px apart whatever the screen density.
        this.viewPager.setPageMargin(18);
        this.viewPager.setAdapter(this);
        navView = view;
        attachNavView(navView);
        navView.setViewPager(this.viewPager);
    }

    // reset the tab fragment for reuse
    private void resetFragment(final BaseFragment f,
            final FragmentTab tab) {
        // Only HomeCardListFragment is touched: automatic loading, the header, refresh on show and
        // the loading indicator are turned off, and the scroll position is set to -1. Other
        // fragment types are returned unchanged.
        if (f instanceof HomeCardListFragment) {
            HomeCardListFragment homeFragment = (HomeCardListFragment) f;
            homeFragment.autoLoad = false;
            homeFragment.hasHeader = false;
            homeFragment.refreshOnShow = false;
            homeFragment.scrollPosition = -1;
            homeFragment.showLoading = false;
        }
    }

    private void clearTabs() {
        if (tabs != null) {
            tabs.clear();
        }
        clearFragments();
    }

    @Override
    public void onPageScrolled(int position,
            float percent,
            int offset) {
        super.onPageScrolled(position, percent, offset);
    }

    /**
     * Setup tabs
     *
     * @param newtabs Tab items
     */
    public synchronized void setTabs(ArrayList<? extends FragmentTab> newtabs,
            int itemPosition) {
        // Clearing first means fragments made for the old tabs are not reused for the new ones.
        clearTabs();

        tabs.addAll(newtabs);
        // Clamps the position. For example, with 3 tabs a position of 5 or -1 becomes 0, and with
        // no tabs any position becomes 0.
        if (itemPosition < 0 || itemPosition >= getCount()) {
            itemPosition = 0;
        }
        // The position is set in the base class before notifying, and the indicator is populated
        // last, so it reads the new count and the current page.
        setCurrentPosition(itemPosition);
        notifyDataSetChanged();
        viewPager.setCurrentItem(itemPosition);
        navView.populate();
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    /**
     * Release all fragment about the adapter.
     */
    public void releaseViews() {
        clearTabs();
        if (navView != null) {
            navView.clearAdapter();
        }
        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.destroyDrawingCache();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
    }

    @Override
    public BaseFragment createFragment(int position) {
        BaseFragment fragment = null;
        FragmentTab currentTab = tabs.get(position);
        // The tab's own extras are reused and written back, so each call for the same tab
        // overwrites these keys. The position is stored under both tab_curr_pos and org_curr_pos,
        // and tab_url is always empty.
        Bundle bundle = currentTab.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }

        bundle.putInt("tab_curr_pos", position);
        bundle.putInt("org_curr_pos", position);
        bundle.putString("tab_url", "");
        bundle.putInt("tab_list_id", currentTab.getGroupName());
        bundle.putInt("tab_type", currentTab.getViewType());
        bundle.putString("tab_name", currentTab.getName());
        currentTab.setExtras(bundle);
        fragment = (BaseFragment) BaseFragment
                .instantiate(
                        context, currentTab.getFragmentName(),
                        currentTab.getExtras());
        resetFragment(fragment, currentTab);
        return fragment;
    }

    public FragmentTab getTab(int index) {
        // Returns null when there are no tabs. An out-of-range index on a non-empty list throws.
        return (tabs != null && !tabs.isEmpty()) ? tabs.get(index)
                : null;
    }

    @Override
    public int getCount() {
        return (tabs != null && !tabs.isEmpty()) ? tabs.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // Unlike getTab there is no empty check here: the position must be a valid tab index.
        return tabs.get(pos).getName();
    }
}
