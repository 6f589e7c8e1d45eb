/*
 * Pages through a list of ImageInfo entries, one zoomable TouchImageView per page, and acts as the
 * image loader's progress and loading listener for every page. instantiateItem inflates a page,
 * tags its image view with a PreviewViewHolder and starts the load; the callbacks read that tag to
 * show a percentage and hide the progress overlay. currentPosition, which the caller sets through
 * setCurrentPosition, decides which page may show a failure toast. destroyItem releases the image
 * when a page leaves the pager.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.widget.TouchImageView;
import com.baidu.androidstore.utils.locale.StringFormatter;
import com.nostra13.universalimageloader.core.DisplayOptions;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter implements
        com.nostra13.universalimageloader.core.listener.DrawableLoadingListener,
        com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {

    private int currentPosition;
    private final Context context;
    private final LayoutInflater inflater;
    private List<ImageInfo> images;
    private GestureDetector.OnDoubleTapListener doubleTapListener;

    public PreviewPagerAdapter(Context context, List<ImageInfo> images,
            GestureDetector.OnDoubleTapListener doubleTapListener) {

        this.context = context;

        if (images != null) {
            // The list is stored as given, so a caller who changes it must call
            // notifyDataSetChanged to keep getCount in step with the pages.
            this.images = images;
        } else {
            this.images = new ArrayList<ImageInfo>();
        }

        inflater = LayoutInflater.from(context);

        this.doubleTapListener = doubleTapListener;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    @Override
    public void onLoadingStarted(String url, View view) {

    }

    @Override
    public void onProgressUpdate(String url, View view, int current, int total) {

        final Object tag = view.getTag();

        if (tag != null && tag instanceof PreviewViewHolder) {
            PreviewViewHolder holder = (PreviewViewHolder)tag;
            // Callbacks whose url differs from the one this page requested are ignored, so a stale
            // load cannot overwrite the percentage. Example: current 300 of total 1200 gives 0.25
            // * 100 = 25, shown as 25%.
            if (TextUtils.equals(url, holder.url)) {
                holder.progressText.setText(StringFormatter.format("%d%%",
                        (int)(((float)current / total) * 100)));
            }
        }
    }

    @Override
    public void onLoadingFailed(String url, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
        final Object tag = view.getTag();
        if (tag != null && tag instanceof PreviewViewHolder) {
            PreviewViewHolder holder = (PreviewViewHolder)tag;
            holder.progressContainer.setVisibility(View.GONE);

            // The pager also builds neighbouring pages in advance. Only a failure on the page the
            // user is viewing shows a toast; the other pages just hide their progress.
            if (holder.position == currentPosition) {
                Toast.makeText(context,
                        R.string.toast_image_load_failed,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoadingComplete(String url, View view, com.nostra13.universalimageloader.view.RecyclingDrawable image) {

        final Object tag = view.getTag();

        if (tag != null && tag instanceof PreviewViewHolder) {
            PreviewViewHolder holder = (PreviewViewHolder)tag;
            holder.progressContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingCancelled(String url, View view) {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View)object;
        // The page is removed from the container before its image is released.
        container.removeView(view);
        TouchImageView imageView = (TouchImageView)view.findViewById(R.id.image);
        if (imageView != null) {
            // Free up maximum memory.
            imageView.release();
            imageView.setImageDrawable(null);
            imageView.destroyDrawingCache();
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, so the pages
        // always follow the current images list.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with no parent, then attached by container.addView below. The view itself is
        // returned as the page key, which isViewFromObject compares by identity.
        View view = inflater.inflate(R.layout.community_preview_photos, null);

        TouchImageView imageView = (TouchImageView)view.findViewById(R.id.image);
        final PreviewViewHolder holder = new PreviewViewHolder(this);

        holder.progressContainer = view.findViewById(R.id.progressContainer);
        holder.progressText = (TextView)view.findViewById(R.id.txtProgress);
        holder.url = images.get(position).getUri();
        holder.position = position;

        // Disk caching is turned off for previews, and the decoder type, Gif or Bitmap, is chosen
        // per image from the ImageInfo gif flag.
        final DisplayOptions options = DisplayOptions
                .builder()
                .defaultColor(Color.BLACK)
                .cacheOnDisk(false);
        options.imageType = images.get(position).getGif() ?
                com.nostra13.universalimageloader.view.ImageType.Gif
                : com.nostra13.universalimageloader.view.ImageType.Bitmap;

        // The listeners and the holder tag are set before displayImage, so any callback fired by
        // the load finds both in place.
        imageView.setOnDoubleTapListener(doubleTapListener);
        imageView.setImageLoadingProgressListener(this);
        imageView.setImageLoadingListener(this);
        imageView.setTag(holder);
        imageView.displayImage(holder.url, options);

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
