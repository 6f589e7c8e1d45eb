/*
 * Drives a ViewPager over a copy of the banner list. getCount adds two wrap pages when there is
 * more than one banner, and getRealPosition maps each page back to a banner index. instantiateItem
 * builds a fresh image view per page and binds its click to that index. Because getItemPosition
 * returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages and then tells the
 * BannerDataListener. release drops both listeners, and clear empties the banners without
 * notifying.
 */
package com.baidu.androidstore.content.wallpaper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the looping wallpaper banner. With more than one banner, page 0 repeats the last one
 * and page count+1 the first, so the slider can wrap; a single banner has one page.
 */
public class WallpaperBannerAdapter extends PagerAdapter {

    private final Context context;
    private final List<WallpaperOv> banners = new ArrayList<WallpaperOv>();
    private BannerDataListener dataListener;
    private OnBannerClickListener clickListener;

    public WallpaperBannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is copied, so later changes by the caller do not reach the pager. Nothing is
     * notified here, so callers follow with notifyDataSetChanged.
     */
    public void setData(List<WallpaperOv> data) {
        banners.clear();
        if (data != null) {
            banners.addAll(data);
        }
    }

    void setDataListener(BannerDataListener listener) {
        dataListener = listener;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public int getRealCount() {
        return banners.size();
    }

    /**
     * The banner index a pager page shows: with 3 banners, 0 gives 2, 1..3 give 0..2, 4 gives 0.
     */
    public int getRealPosition(int position) {
        int count = getRealCount();
        // Covers 0 and 1 banners. With none, getCount is 0, so no page asks for a position.
        if (count <= 1) {
            return 0;
        }
        if (position == 0) {
            return count - 1;
        }
        if (position == count + 1) {
            return 0;
        }
        return position - 1;
    }

    @Override
    public int getCount() {
        int count = getRealCount();
        // For example, 3 banners give 5 pages, and pages 0 and 4 hold the wrap copies.
        return count > 1 ? count + 2 : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The banner index is captured at build time, so a tap on page 4 of 3 banners reports
        // banner 0, the same as page 1.
        final int realPosition = getRealPosition(position);
        RecyclingImageView imageView = new RecyclingImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageUrl(banners.get(realPosition).getUrl());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onBannerClick(realPosition);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager drop and rebuild every page on a data change, so the views never show
        // stale banners.
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        // The listener runs after the pager has been told, so it sees the new page count.
        super.notifyDataSetChanged();
        if (dataListener != null) {
            dataListener.onDataChanged();
        }
    }

    public void clear() {
        banners.clear();
    }

    public void release() {
        dataListener = null;
        clickListener = null;
    }
}
