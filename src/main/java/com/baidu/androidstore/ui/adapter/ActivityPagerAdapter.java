/*
 * Pages through a list of activities in a ViewPager, building each page's fragment only when first
 * asked for. appendItems receives the full list and the current page index. When the current page
 * comes within one page of the loaded end, it copies the next slice of up to five entries into
 * items and calls notifyDataSetChanged, so getCount grows. getItem caches fragments by position in
 * a sparse array, and destroyItem drops that entry, so the next getItem for that position builds a
 * new fragment.
 */
package com.baidu.androidstore.ui.adapter;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityPagerAdapter extends FragmentPagerAdapter {
    /**
     * Size of the full list last passed to appendItems; used as the denominator in page titles.
     */
    private int total;
    /**
     * Exclusive end index of the slice of the full list already copied into items.
     */
    private int maxPage = 0;
    private int curPage = 0;

    private List<ActivityOv> items = new ArrayList<ActivityOv>();
    private SparseArray<Fragment> fragments = new SparseArray<Fragment>(5);

    @SuppressLint("UseSparseArrays")
    public ActivityPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public int getTotal() {
        return total;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = fragments.get(position);
        ActivityOv item = items.get(position);
        if (f == null && item != null) {
            // The first argument is the 1-based page number as a string.
            f = BaseFragment.createListTab(String.valueOf(position + 1),
                    item.getActivityId(),
                    item.getName());
            fragments.append(position, f);
        }
        return f;
    }

    public void appendItems(List<ActivityOv> acts, int curPageInt) {
        total = acts.size();
        curPage = curPageInt;
        // Example with 12 activities: curPage 0 copies 0..4 and sets maxPage to 5. curPage 4 (5 >=
        // 5) copies 5..8 and sets maxPage to 9. curPage 8 copies 9..11, with maxPage capped at the
        // total of 12.
        if (curPage + 1 >= maxPage) {
            int start = curPage == 0 ? 0 : maxPage;
            maxPage = curPage + 5 > total ? total : curPage + 5;
            Logger.log("curPageInt:" + curPage + " maxPageInt:" + maxPage);
            for (int i = start; i < maxPage; i++) {
                items.add(acts.get(i));
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        Logger.log("delete position:" + position);
        fragments.delete(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page gets the same title, built from the current page rather than from position;
        // for example, curPage 2 of 12 gives "3 / 12".
        return (curPage + 1) + " / " + total;
    }

}
