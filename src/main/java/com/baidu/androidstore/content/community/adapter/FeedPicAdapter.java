/*
 * Feeds a grid with the picture thumbnails of one feed entry. setFeed swaps in that entry's URL
 * list and notifies the grid, ignoring null and the entry already shown. Each cell loads its URL
 * through ImageInfo.toFileUri and shows a GIF badge when the entry's picture type at that index is
 * 1. Cells take the size given to setItemSize and are reused through a FeedPicHolder kept in the
 * tag.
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
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class FeedPicAdapter extends BaseAdapter {
    private static final String TAG = FeedPicAdapter.class.getSimpleName();

    private SingleFeedInfo feed;
    private List<String> urls;
    private LayoutInflater inflater;
    private int spacing;
    private int itemSize;

    public FeedPicAdapter(Context context) {
        this.urls = new ArrayList<String>();
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.community_pic_seperate);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list itself when it has entries, otherwise a new empty list, so getCount
     * never sees null.
     */
    private void setUrls(List<String> urls) {

        if (urls != null && urls.size() > 0) {
            this.urls = urls;
        } else {
            this.urls = new ArrayList<String>();
        }
        notifyDataSetChanged();
    }

    /**
     * Picture types run parallel to the URLs; a missing or shorter type list counts as not GIF, so
     * 3 URLs with 2 types leave position 2 without a badge.
     */
    private boolean isGifAt(int position) {
        boolean isGif = false;
        if (feed != null && feed.getPicTypes() != null && feed.getPicTypes().size() > position) {
            isGif = feed.getPicTypes().get(position) == 1;
        }
        return isGif;
    }

    public SingleFeedInfo getFeed() {
        return feed;
    }

    public String getUrl(int position) {
        return urls.get(position);
    }

    public void setFeed(SingleFeedInfo feed) {
        // The check is by identity, so passing the same object again does not reload its URLs even
        // if they changed.
        if (feed != null && this.feed != feed) {
            this.feed = feed;
            setUrls(feed.getPicSrcUrls());
        }
    }

    /**
     * Read when a cell is first inflated, so it must be set before the grid builds its cells.
     */
    public void setItemSize(int size) {
        itemSize = size;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedPicHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.community_pic_thumb, null);
            holder = new FeedPicHolder(this);
            holder.image = (RecyclingImageView) convertView.findViewById(R.id.image);
            holder.gifIcon = (ImageView) convertView.findViewById(R.id.icon_gif);
            // Padding is spacing on left and right, three times spacing below and none on top.
            convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            convertView.setPadding(spacing, 0, spacing, spacing * 3);
        } else {
            holder = (FeedPicHolder) convertView.getTag();
        }
        if (itemSize <= 0) {
            itemSize = AbsListView.LayoutParams.WRAP_CONTENT;
        }
        // The holder keeps the converted URI that was handed to the image loader.
        holder.url = ImageInfo.toFileUri(getUrl(position));
        holder.image.setImageUrl(holder.url, CommunityBaseActivity.getUnseeOptions());
        holder.gifIcon.setVisibility(isGifAt(position) ? View.VISIBLE : View.GONE);
        convertView.setTag(holder);
        return convertView;
    }

}
