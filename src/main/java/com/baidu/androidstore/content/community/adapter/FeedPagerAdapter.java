/*
 * Supplies the two pages of a view pager, each a CommunityFeedListFragment. A page's arguments
 * copy the shared bundle and add extra_request_type: 1 for page 0 and 2 for page 1. Fragments are
 * cached by position, both when getItem creates one and when instantiateItem returns one the
 * fragment manager already holds, so getFragment returns the live instance.
 */
package com.baidu.androidstore.content.community.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.baidu.androidstore.content.community.ui.CommunityFeedListFragment;

public class FeedPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private Bundle args;
    /**
     * Page position to fragment, sized for the two pages.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>(2);

    public FeedPagerAdapter(FragmentManager fm, String[] titles, Bundle args) {
        super(fm);
        this.titles = titles;
        this.args = args;

    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = new CommunityFeedListFragment();
            // Copying keeps each page's request type out of the shared bundle and out of the other
            // page.
            Bundle newBundle = new Bundle(args);
            if (position == 0) {
                newBundle.putInt("extra_request_type", 1);
            } else if (position == 1) {
                newBundle.putInt("extra_request_type", 2);
            }
            fragment.setArguments(newBundle);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    /**
     * The page's fragment as the pager holds it, else made on first use like getItem, which
     * subclasses may override.
     */
    public Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        return fragment != null ? fragment : getItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment manager may return a fragment it restored instead of calling getItem;
        // recording that one keeps the cache pointing at the fragment actually shown.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions wrap by the array length, so a one-element titles array gives both pages the
        // same title.
        return titles[position % titles.length];
    }
}
