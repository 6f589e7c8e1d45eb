/*
 * Hosts a ViewPager of category tabs with a tab indicator and tells the child fragments when they
 * become visible or hidden. currentPage is the only record of the active tab. setCurrentPage,
 * onPageSelected and onPageScrollStateChanged each end the old page with onPageEnd before starting
 * the new one through selectPage, which also logs a tab statistic. Page changes made mid-swipe are
 * put off until the scroll state is idle again, when the pager's actual current item is compared
 * with currentPage.
 */
package com.baidu.androidstore.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.TabFragmentPagerAdapter;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.tab.TabPageIndicatorView;

public class CategoryFragment extends AbstractAppFragment implements ViewPager.OnPageChangeListener {
    private final boolean debugEnabled = false;
    private final String fragmentTag = "CategoryFragment";

    /**
     * Holds the host activity, not a FragmentManager. bindViews gets the support fragment manager
     * from it, so onCreate must run first.
     */
    private FragmentActivity fragmentManager;
    private ViewPager viewPager;
    private TabPageIndicatorView tabIndicator;
    private TabFragmentPagerAdapter pagerAdapter;

    private int currentPage = 0;
    /**
     * Last scroll state reported by the indicator; onPageSelected switches pages only while this
     * is idle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CategoryFragment() {
    }

    /**
     * The smooth path posts onPageStart to the main handler, so it runs after the current message,
     * such as the setCurrentItem call, has finished. The direct path calls it at once. Items that
     * are not BaseFragment are logged but not started.
     */
    private void selectPage(int position, boolean smooth) {
        logTabStatistics(position);
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(position);
            if (fragment != null && fragment instanceof BaseFragment) {
                final BaseFragment baseFragment = (BaseFragment) fragment;
                if (smooth) {
                    UiUtils2.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            baseFragment.onPageStart();
                        }

                    });
                } else {
                    baseFragment.onPageStart();
                }
            }
        }
    }

    private void bindViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_category);
        tabIndicator = (TabPageIndicatorView) view.findViewById(R.id.tabview_category);
        String[] stringArray = getResources().getStringArray(R.array.category_tab_titles);
        pagerAdapter = new TabFragmentPagerAdapter(fragmentManager.getSupportFragmentManager(), stringArray, tabCurrPos);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side of the current one alive, so child fragments are paused and
        // restarted through onPageEnd and onPageStart.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.setViewPager(viewPager, 0);
        tabIndicator.setOnPageChangeListener(this);

        pagerAdapter.setSelected(true);
    }

    /**
     * Selecting the page that is already current skips onPageEnd but still calls onPageStart
     * again.
     */
    private void setCurrentPage(int currentPage) {
        if (pagerAdapter != null) {
            if (this.currentPage != currentPage) {
                pauseFragment(this.currentPage);
            }
            this.currentPage = currentPage;
            viewPager.setCurrentItem(currentPage, false);
            selectPage(this.currentPage, true);
        }
    }

    /**
     * Index 1 gets its own stat id; every other tab shares the second one.
     */
    private void logTabStatistics(int index) {
        int statId;
        if (index == 1) {
            statId = 82331038;
        } else {
            statId = 82331032;
        }

        ActionDataManager.putInt(context, statId);
    }

    private void pauseFragment(int index) {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.getItem(index);
            if (fragment != null && fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onPageEnd();
            }
        }
    }

    @Override
    public void loadData() {
        setCurrentPage(0);
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        if (isRefreshing()) {
            loadData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        bindViews(view);
        if (canRefresh()) {
            loadData();
        }

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onProgress(String pkgName, int progress) {
    }

    @Override
    public void onAppStateChanged(String pkgName, AppState appOv) {
    }

    /**
     * Mid-swipe, the old page is ended here but currentPage is left unchanged, and
     * onPageScrollStateChanged later starts whichever page the pager settles on. For example,
     * dragging from 0 to 1 ends page 0 here; at idle, currentItem 1 differs from currentPage 0, so
     * page 1 starts.
     */
    @Override
    public void onPageSelected(int position) {
        Logger.log("TabsAdapter", "onPageSelected position=" + position);

        if (currentPage != position) {
            pauseFragment(currentPage);

            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                currentPage = position;
                selectPage(currentPage, false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            Logger.log("TabsAdapter", "onPageScrollStateChanged SCROLL_STATE_IDLE");
            if (pagerAdapter != null) {
                int tmpCurrentPage = viewPager.getCurrentItem();
                if (tmpCurrentPage != currentPage) {
                    currentPage = tmpCurrentPage;
                    selectPage(currentPage, false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity();
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter and clears the view references so a later onCreateView rebuilds
        // them. The null checks on pagerAdapter in setCurrentPage, selectPage and pauseFragment
        // rely on it being null from here on.
        super.onDestroyView();

        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        pagerAdapter = null;

        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager.destroyDrawingCache();
        }
        viewPager = null;

        if (tabIndicator != null) {
            tabIndicator.removeAllViews();
        }
        tabIndicator = null;
    }

}
