/*
 * Supplies fragments for a fixed set of titled tabs. Each is created through
 * BaseFragment.createTab with the adapter's tab type and a per-position page type, and cached by
 * position until the pager destroys it. The title count sets the page count. State save and
 * restore are no-ops, so the pager keeps no fragment state across recreation.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.baidu.androidstore.ui.fragment.BaseFragment;

/**
 * 根据tab类型创建Fragment的ViewPager适配器。
 */
public class TabFragmentPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
    private String[] titles;
    private int tabType;
    private SparseArray<Fragment> fragments;
    private boolean selected;

    @SuppressLint("UseSparseArrays")
    public TabFragmentPagerAdapter(FragmentManager fragmentManager, String[] titles, int tabType) {
        super(fragmentManager);
        this.titles = titles;
        this.tabType = tabType;
        // Initial capacity is the title count; titles must not be null here.
        fragments = new SparseArray<Fragment>(titles.length);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = fragments.get(position);
        if (f == null) {
            // The modulo keeps the title index in range; with 3 titles, positions 0, 1 and 2 map
            // directly.
            String title = titles[position % titles.length];
            int type;
            // Page type by position: tab type 1 gives 1, then 2; tab type 3 gives 2, then 3; any
            // other tab type gives 3, 1 and 2 for the first three pages and 1 after that. For
            // example, tab type 3 at position 4 gives 3.
            if (tabType == 1) {
                type = position == 0 ? 1 : 2;
            } else if (tabType == 3) {
                type = position == 0 ? 2 : 3;
            } else {
                switch (position) {
                    case 0:
                        type = 3;
                        break;
                    case 1:
                        type = 1;
                        break;
                    case 2:
                        type = 2;
                        break;
                    default:
                        type = 1;
                }
            }
            f = BaseFragment.createTab(title, tabType, type);
            // The instanceof test also excludes null.
            if (f != null && f instanceof BaseFragment) {
                ((BaseFragment) f).setFragmentType(1);
            }
            fragments.put(position, f);
        }
        return f;
    }

    /**
     * After release, getCount and getPageTitle return 0 and an empty title, while getItem and
     * destroyItem would meet a null cache.
     */
    public void release() {
        if (fragments != null) {
            fragments.clear();
        }
        fragments = null;
        titles = null;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        if (fragments != null) {
            final int count = fragments.size();
            for (int i = 0; i < count; i++) {
                Fragment f = fragments.valueAt(i);
                if (f == null || !(f instanceof BaseFragment)) {
                    continue;
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Dropping the cache entry makes getItem create a fresh fragment when the page comes back.
        fragments.delete(position);
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? "" : titles[position % titles.length];
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Do nothing
    }

    @Override
    public Parcelable saveState() {
        // Do nothing
        return null;
    }
}
