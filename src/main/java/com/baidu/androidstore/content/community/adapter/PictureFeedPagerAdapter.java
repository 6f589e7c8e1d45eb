/*
 * Pager adapter with a single page, a FeedAlbumListFragment that receives the Bundle given to the
 * constructor as its arguments.
 */
package com.baidu.androidstore.content.community.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.baidu.androidstore.content.community.ui.FeedAlbumListFragment;

public class PictureFeedPagerAdapter extends FeedPagerAdapter {

    private Bundle albumArgs;
    /**
     * Caches created fragments by position, so repeated getItem calls for page 0 return the same
     * instance instead of building a new one each time; the capacity of 1 matches getCount.
     */
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>(1);

    public PictureFeedPagerAdapter(android.support.v4.app.FragmentManager fm, Bundle args) {
        super(fm, new String[2], args);
        this.albumArgs = args;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = new FeedAlbumListFragment();
            fragment.setArguments(albumArgs);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }

}
