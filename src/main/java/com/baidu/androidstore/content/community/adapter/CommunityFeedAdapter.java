/*
 * Adapts a growing list of SingleFeedInfo entries into feed rows for a list view, using two view
 * types so that the row at position 0 also carries a hot thread title. getView gets a bound row
 * from getFeedView, then adds or removes the title container depending on the position.
 * getFeedView reuses a FeedViewHolder stored in the row's tag, and bindFeed fills its widgets.
 * Three protected hooks let subclasses change the content mode, the operation mode and the
 * visibility of the operation bar.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.widget.FeedContent;
import com.baidu.androidstore.content.community.widget.FeedContentMode;
import com.baidu.androidstore.content.community.widget.FeedOperation;
import com.baidu.androidstore.content.community.widget.FeedOperationMode;
import com.baidu.androidstore.content.community.widget.FeedTitle;

import java.util.ArrayList;
import java.util.List;

public class CommunityFeedAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * A collection of items to be displayed in the list view.<br>
     * The first item additionally shows the hot thread title.
     */
    private List<Object> items;

    public CommunityFeedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        items = new ArrayList<Object>();
    }

    /**
     * Null entries in feeds are skipped. The result says whether the list holds anything
     * afterwards, not whether this call added to it: with three items already present, a list of
     * only nulls still returns true, while a null or empty list returns false. This method does
     * not call notifyDataSetChanged; callers do that themselves.
     */
    public boolean addFeeds(List<SingleFeedInfo> feeds) {
        boolean added = false;
        if (feeds != null && feeds.size() > 0 && items != null) {
            for (SingleFeedInfo item : feeds) {
                if (item != null) {
                    items.add(item);
                }
            }
            added = items.size() > 0;
        }
        return added;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, here 0 and 1, so the list view keeps
        // separate recycling pools for the title row and the plain rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int type = getItemViewType(position);
        // The cast assumes the root of listview_item_community_feed is a LinearLayout.
        LinearLayout container = (LinearLayout) getFeedView(position, convertView);
        View titleContainer = container.findViewById(R.id.hot_thread_title_container);

        // If position 0 has no title, one is inserted at index 0 so it sits above the feed. If a
        // row at another position still has a title, the title is removed. Every other case falls
        // through to the final return.
        if (1 == type) {
            // The first list item shows the hot thread title above the feed.
            if (titleContainer == null) {
                // The view has no title yet, inflate the title view.
                titleContainer = inflater.inflate(
                        R.layout.community_hot_thread_title_container, null);
                container.addView(titleContainer, 0);
                return container;
            }
        } else if (titleContainer != null) {
            // The title container does exist, remove it.
            container.removeView(titleContainer);
            return container;
        }
        // Reached when no title change was needed. getFeedView runs a second time with the same
        // convertView, which rebinds the same feed, or inflates a new row if convertView was null.
        return getFeedView(position, convertView);
    }

    /**
     * convertView is non-null only when the list recycles a row this method returned earlier, so
     * its tag is expected to hold a FeedViewHolder.
     */
    private View getFeedView(int position, View convertView) {

        FeedViewHolder holder;

        if (convertView == null) {
            // Inflate
            holder = new FeedViewHolder(this);
            convertView = inflater.inflate(R.layout.listview_item_community_feed,
                    null);

            // Obtain holder
            holder.content = (FeedContent) convertView.findViewById(R.id.feed_content);
            holder.operation = (FeedOperation) convertView
                    .findViewById(R.id.feed_operation);
            holder.title = (FeedTitle) convertView.findViewById(R.id.feed_title);

        } else {
            holder = (FeedViewHolder)convertView.getTag();
        }

        // Bind real data.
        final SingleFeedInfo feed = (SingleFeedInfo)getItem(position);
        bindFeed(holder, feed);

        // Bind holder
        convertView.setTag(holder);

        return convertView;
    }

    private void bindFeed(FeedViewHolder holder, SingleFeedInfo feed) {
        holder.title.setData(feed);
        holder.content.setMode(getContentMode());
        holder.content.setData(feed);
        holder.operation.setMode(getOperationMode());
        holder.operation.setData(feed);
        // With the default GONE, the operation bar stays hidden even though its mode and data are
        // set. A subclass must return VISIBLE from getOperationVisibility to show it.
        holder.operation.setVisibility(getOperationVisibility());
        holder.info = feed;
    }

    /**
     * Subclass hook for the content widget's mode; the default is TXT_PICTURE.
     */
    protected FeedContentMode getContentMode() {
        return FeedContentMode.TXT_PICTURE;
    }

    protected FeedOperationMode getOperationMode() {
        return FeedOperationMode.LIKE_COMMENT;
    }

    protected int getOperationVisibility() {
        return View.GONE;
    }
}
