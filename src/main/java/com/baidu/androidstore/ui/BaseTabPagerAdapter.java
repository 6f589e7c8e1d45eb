package com.baidu.androidstore.ui;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.baidu.androidstore.ui.appstatus.SuperActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;

/**
 * Pager adapter of the tabbed screens. Subclasses create each tab's fragment in createFragment (or
 * getItem); this class keeps the fragments on screen by position, forwards the pager's page events
 * to an attached tab strip, and moves the page-path tracking (onPageEnd/onPageStart) from the
 * previous tab's fragment to the new one when the tab changes.
 */
public abstract class BaseTabPagerAdapter extends FragmentStatePagerAdapter
        implements ViewPager.OnPageChangeListener {

    protected final SuperActivity activity;
    protected final ViewPager pager;
    private final SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
    private ViewPager.OnPageChangeListener navListener;
    private int currentPosition = -1;

    public BaseTabPagerAdapter(SuperActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.pager = pager;
    }

    /**
     * The fragment of the tab at position; called by getItem.
     */
    public BaseFragment createFragment(int position) {
        return null;
    }

    @Override
    public BaseFragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseFragment) {
            fragments.put(position, (BaseFragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    /**
     * The fragment of the tab at position while its page exists, else null.
     */
    public BaseFragment getFragment(int position) {
        return fragments.get(position);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        onTabChanged(position, false);
    }

    /**
     * Forgets the fragments of the current tabs, before the tabs are replaced.
     */
    protected void clearFragments() {
        fragments.clear();
        currentPosition = -1;
    }

    /**
     * The tab strip that follows the pager's page events.
     */
    protected void attachNavView(ViewPager.OnPageChangeListener navView) {
        navListener = navView;
    }

    /**
     * index is the new tab, toUser tells a swipe or tap from a selection made by code.
     */
    protected void onTabChanged(int index, boolean toUser) {
        BaseFragment previous = fragments.get(currentPosition);
        boolean changed = currentPosition != index;
        if (previous != null && changed) {
            previous.onPageEnd();
        }
        currentPosition = index;
        BaseFragment current = fragments.get(index);
        if (current != null && (toUser || changed)) {
            current.onPageStart();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navListener != null) {
            navListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (position != currentPosition) {
            onTabChanged(position, true);
        }
        if (navListener != null) {
            navListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (navListener != null) {
            navListener.onPageScrollStateChanged(state);
        }
    }
}
