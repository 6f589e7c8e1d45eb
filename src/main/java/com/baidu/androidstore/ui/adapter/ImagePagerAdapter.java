/*
 * Pages through a list of images with one ImagePreviewFragment per page. Fragments are created on
 * demand and cached in a SparseArray keyed by position. getFragment gives callers a page's
 * fragment before the pager asks for it. destroyItem releases a page's images and removes it from
 * the cache, and releaseAll releases every cached fragment and empties the image list. Saved state
 * is turned off: saveState returns null and restoreState ignores its input, so pages are always
 * rebuilt from the list.
 */
package com.baidu.androidstore.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.baidu.androidstore.model.ImageOv;
import com.baidu.androidstore.ui.fragment.ImagePreviewFragment;

import java.util.ArrayList;

/**
 * A simple pager adapter that represents images object.
 */
public class ImagePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private ArrayList<ImageOv> images;
    /**
     * A position-keyed cache. An entry lives from getItem until destroyItem or releaseAll removes
     * it.
     */
    private final SparseArray<ImagePreviewFragment> fragments;
    /**
     * Passed unchanged to every fragment this adapter creates.
     */
    private int listType;

    /**
     * Constructor of <code>ImagePagerAdapter</code>.
     *
     * @param fragmentManager
     */
    public ImagePagerAdapter(android.support.v4.app.FragmentManager fragmentManager,
            ArrayList<ImageOv> images, int type) {
        super(fragmentManager);
        this.images = images;
        fragments = new SparseArray<ImagePreviewFragment>();
        this.listType = type;
    }

    @Override
    public Fragment getItem(int i) {
        ImagePreviewFragment fragment = fragments.get(i);
        // Reusing the cached fragment means getFragment and the pager get the same instance for a
        // position.
        if (fragment == null) {
            ImageOv image = images.get(i);
            fragment = ImagePreviewFragment.newInstance(image.getUrl(),
                    image.getThumbnailUrl(), listType, i);
            fragment.setImageOv(image);
            fragments.put(i, fragment);
        }
        return fragment;
    }

    /**
     * The page's fragment, built and cached by getItem when the pager has not asked for it yet;
     * null for a position out of range.
     */
    public ImagePreviewFragment getFragment(int position) {
        if (fragments.get(position) == null && position >= 0 && position < getCount()) {
            getItem(position);
        }
        return fragments.get(position);
    }

    public void releaseAll() {
        if (fragments.size() > 0) {
            // Releases the images of every cached fragment before clearing the cache. It then
            // clears the image list, which is the caller's own list, so getCount drops to 0.
            int len = fragments.size();
            for (int i = 0; i < len; i++) {
                ImagePreviewFragment f = fragments.valueAt(i);
                if (f != null) {
                    f.releaseImages();
                }
            }
            fragments.clear();
        }
        if (images != null) {
            images.clear();
        }
        try {
            finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position,
            Object object) {
        super.destroyItem(container, position, object);
        ((ImagePreviewFragment) object).releaseImages();
        // Dropping the cache entry makes the next getItem for this position build a new fragment.
        fragments.delete(position);

    }

    @Override
    public int getCount() {
        // A null image list counts as zero pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
