/*
 * Feeds a grid of picked images and adds a trailing add-picture cell while fewer than maxCount are
 * held. The two cell kinds are reported as separate view types, so image cells and the add cell
 * are recycled only into their own kind. setImages copies the given list but does not notify the
 * grid. When maxCount is 1, the image cell wraps its width at a fixed feed height instead of the
 * square size.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.ImageInfo;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class PicGridAdapter extends BaseAdapter {
    private static final String TAG = PicGridAdapter.class.getSimpleName();
    private int maxCount;
    private List<ImageInfo> images = new ArrayList<ImageInfo>();
    private Context context;
    private int itemSize;
    private int spacing;

    public PicGridAdapter(Context context, int itemSize) {
        this.context = context;
        // -2 is AbsListView.LayoutParams.WRAP_CONTENT, used when no positive size is given.
        this.itemSize = itemSize > 0 ? itemSize : -2;
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.community_pic_seperate);
    }

    public ImageInfo getImage(int position) {
        return isAddPosition(position) ? null : images.get(position);
    }

    /**
     * Replaces the held entries with a copy, so later changes to the caller's list do not reach
     * the grid.
     */
    public void setImages(List<ImageInfo> images) {
        this.images.clear();
        this.images.addAll(images);
    }

    /**
     * maxCount starts at 0, so no add cell appears until setMaxCount is called with a larger
     * value.
     */
    public boolean canAddMore() {
        return images.size() < maxCount;
    }

    public List<ImageInfo> getImages() {
        return images;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    // the trailing cell is the "add picture" button while more images can be added
    public boolean isAddPosition(int position) {
        return canAddMore() && position == getCount() - 1;
    }

    @Override
    public int getCount() {
        // For example, 3 images with maxCount 9 give 4 cells with the add cell at index 3, while 9
        // images give 9 cells and no add cell.
        return images.size() + (canAddMore() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return getImage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isAddPosition(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThumbnailHolder holder;
        if (convertView == null) {
            holder = new ThumbnailHolder(this);
            convertView = LayoutInflater.from(context).inflate(R.layout.community_pic_thumb, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            convertView.setPadding(spacing, 0, spacing, spacing * 2);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.image);
            holder.gifIcon = (ImageView) convertView.findViewById(R.id.icon_gif);
        } else {
            holder = (ThumbnailHolder) convertView.getTag();
        }
        if (!isAddPosition(position)) {
            // With a one-image limit the cell is resized to wrap its width at the feed height,
            // with the picture aligned to the start.
            if (maxCount == 1) {
                AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
                params.width = AbsListView.LayoutParams.WRAP_CONTENT;
                params.height = context.getResources().getDimensionPixelSize(R.dimen.community_pic_feed_height);
                holder.image.setScaleType(ImageView.ScaleType.FIT_START);
                convertView.setLayoutParams(params);
            }
            holder.info = getImage(position);
            try {
                // Clearing the old picture first keeps a reused cell from showing its previous
                // image while the new one loads; an exception here is printed and ignored.
                holder.image.setImageDrawable(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.image.setImageUrl(holder.info.getUri(), CommunityBaseActivity.getUnseeOptions());
            holder.gifIcon.setVisibility(holder.info.getGif() ? View.VISIBLE : View.GONE);
        } else {
            // Puts back the square size for the add cell when maxCount is 1.
            if (maxCount == 1) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            }
            // Cancels any load pending on this view so a late image cannot cover the add button.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            holder.image.setImageResource(R.drawable.community_selector_btn_add);
            holder.gifIcon.setVisibility(View.GONE);
        }
        convertView.setTag(holder);
        return convertView;
    }
}
