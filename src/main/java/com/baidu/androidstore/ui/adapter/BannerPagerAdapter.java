/*
 * Feeds a banner carousel to a ViewPager and makes it loop. With more than one banner it adds two
 * extra pages, and getLoopPosition maps them to the last and first banners. Pages are inflated
 * fresh in instantiateItem and removed in destroyItem, which also cancels their pending image
 * load. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page
 * and then tells the DataChangeListener. A tap reports the banner and its real index to the
 * BannerClickListener.
 */
package com.baidu.androidstore.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.ui.cards.views.cardview.BannerClickListener;
import com.baidu.androidstore.utils.DeviceUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.DrawableLoadingListener;
import com.nostra13.universalimageloader.view.RecyclingImageView;
import com.nostra13.universalimageloader.view.RecyclingDrawable;

import java.util.List;

/**
 * Banner 页面适配器，负责banner相关视图创建和视图交互
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final Context context;

    private final LayoutInflater inflater;

    /**
     * May be null; getCount and getRealCount treat null as empty.
     */
    private List<BannerInfoOv> banners;

    private DataChangeListener dataChangeListener;

    /**
     * Read at tap time, so it can be set or changed after pages already exist.
     */
    BannerClickListener itemClickListener;

    public int getRealCount() {
        if (banners == null) {
            return 0;
        }
        return banners.size();
    }

    /**
     * 获取viewpager中指定position的索引，用来索引原数据banner的正确位置
     */
    public int getLoopPosition(int position) {
        // With 3 banners getCount is 5: page 0 maps to 2, page 4 maps to 0, and pages 1 to 3 map
        // to 0 to 2. With one banner the only page 0 maps to 0.
        if (position == 0) {
            return getRealCount() - 1;
        } else if (position == getRealCount() + 1) {
            return 0;
        } else {
            return position - 1;
        }
    }

    public void setDataChangeListener(DataChangeListener listener) {
        dataChangeListener = listener;
    }

    public void setItemClickListener(BannerClickListener listener) {
        itemClickListener = listener;
    }

    public void setBanners(List<BannerInfoOv> banners) {
        // Only replaces the list; pages change only after notifyDataSetChanged.
        this.banners = banners;
    }

    public BannerPagerAdapter(Context context, List<BannerInfoOv> banners) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.banners = banners;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is the inflated layout itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        View bannerImage = ((View) object).findViewById(R.id.iv_banner);
        // Cancelling the load keeps a finished download from landing on a page that has already
        // left the pager.
        if (bannerImage instanceof RecyclingImageView) {
            ((RecyclingImageView) bannerImage).cancelLoad();
        }
    }


    @Override
    public int getCount() {
        if (this.banners == null) {
            return 0;
        }
        // Two extra pages surround the real banners only when there are at least two; a single
        // banner gets no loop pages.
        if (this.banners.size() > 1) {
            return this.banners.size() + 2;
        } else {
            return this.banners.size();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so the pager destroys and recreates all of them on each
        // data change.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent; the layout is added to the container by hand before it is
        // returned.
        final FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.viewpager_banner_item_view, null);

        RecyclingImageView bannerImage = (RecyclingImageView) layout.findViewById(R.id.iv_banner);
        final TextView appText = (TextView) layout.findViewById(R.id.tv_banner_app);
        final TextView contentText = (TextView) layout.findViewById(R.id.tv_banner_content);
        final TextView adsTitle = (TextView) layout.findViewById(R.id.tv_ads_title);
        final TextView adsContext = (TextView) layout.findViewById(R.id.tv_ads_context);
        final ImageView adsCover = (ImageView) layout.findViewById(R.id.iv_ads_cover);
        final FrameLayout adsContextLayout = (FrameLayout) layout.findViewById(R.id.fl_ads_context);

        final int realPosition = getLoopPosition(position);
        final BannerInfoOv banner = this.banners.get(realPosition);
        // A null entry still yields an empty page added to the container, so the pager always
        // receives a view.
        if (banner == null) {
            container.addView(layout);
            return layout;
        }

        //默认隐藏广告相关视图
        adsContextLayout.setVisibility(View.GONE);
        adsTitle.setVisibility(View.GONE);
        adsCover.setVisibility(View.GONE);

        String bannerDesc = banner.getDesc();
        if (!TextUtils.isEmpty(bannerDesc)) {
            // The description is split on ";": the first part goes to the app text and the second,
            // if present, to the content text, e.g. "Foo;Bar" shows "Foo" and "Bar".
            String[] bannerDescs = bannerDesc.split(";");
            if (bannerDescs.length > 0) {
                appText.setText(bannerDescs[0]);
                appText.setVisibility(View.VISIBLE);
                // Low-end devices always hide the second line.
                if (!DeviceUtils.isLowEndDevice()) {
                    if (bannerDescs.length > 1) {
                        contentText.setText(bannerDescs[1]);
                        contentText.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentText.setVisibility(View.GONE);
                }
            }
        } else {
            // With no description the image is made visible right away instead of waiting for the
            // load.
            bannerImage.setVisibility(View.VISIBLE);
        }
        
        //设置banner图片
        if (!DeviceUtils.isLowEndDevice()) {
            // Only devices that are not low-end load the banner image; low-end devices show only
            // the text.
            bannerImage.setImageLoadingListener(new DrawableLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                }

                @Override
                public void onLoadingComplete(String bannerUri, View bannerView, RecyclingDrawable bannerBitmap) {
                    // Once the image has loaded it replaces the text overlay.
                    appText.setVisibility(View.GONE);
                    contentText.setVisibility(View.GONE);
                    if(bannerView.getVisibility()!=View.VISIBLE){
                    	bannerView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

            });
            String sclBigPicUrls = banner.getIconUrl();
            bannerImage.setImageUrlDiskCached(sclBigPicUrls);
        }

        layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page is not clickable while the listener runs and becomes clickable again
                // afterwards.
                layout.setClickable(false);
                if (itemClickListener != null) {
                    itemClickListener.onBannerClick(layout, banner, realPosition);
                }
                layout.setClickable(true);
            }
        });
        container.addView(layout);

        return layout;
    }
    
    @Override
    public void notifyDataSetChanged() {
        // The pager is refreshed first, and the listener is called after that.
        super.notifyDataSetChanged();
        if (dataChangeListener != null) {
            dataChangeListener.onDataChanged();

        }
    }
}
