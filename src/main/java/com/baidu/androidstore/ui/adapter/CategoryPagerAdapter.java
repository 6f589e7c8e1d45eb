/*
 * Pages through categories with one tab fragment per category, built by createFragment and titled
 * with the category name. The list passed to the constructor is kept by reference, not copied, so
 * clearCategories empties the caller's list too. Item width and height are passed unchanged to
 * every tab fragment.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;

import com.baidu.androidstore.model.CategoryTagOv;
import com.baidu.androidstore.ui.BaseTabPagerAdapter;
import com.baidu.androidstore.ui.LoadCallback;
import com.baidu.androidstore.ui.appstatus.SuperActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;

import java.util.List;

public class CategoryPagerAdapter extends BaseTabPagerAdapter {

    private int itemWidth;
    private int itemHeight;
    private List<CategoryTagOv> categories;
    private LoadCallback callback;

    @SuppressLint("UseSparseArrays")
    public CategoryPagerAdapter(SuperActivity activity, ViewPager pager,
            List<CategoryTagOv> categories, int itemWidth, int itemHeight) {
        super(activity, pager);
        this.categories = categories;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Drops the fragments built so far before emptying the list, so that getCount then returns 0.
     */
    public void clearCategories() {
        clearFragments();
        if (null != categories) {
            categories.clear();
        }
    }

    @Override
    public BaseFragment createFragment(int position) {
        CategoryTagOv category = categories.get(position);
        String title = category.getName();
        int cateGroupId = category.getGroupId();
        // The first tab gets 1 and every other tab gets -1. This value goes to createCategoryTab
        // along with the category's group id.
        int firstPose = 1;
        if (position != 0) {
            firstPose = -1;
        }
        return BaseFragment.createCategoryTab(title, itemWidth, itemHeight, cateGroupId, firstPose);
    }

    @Override
    public int getCount() {
        // The list must be non-null, since the constructor stores it without checking.
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

}
