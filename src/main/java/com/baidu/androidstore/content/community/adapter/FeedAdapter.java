/*
 * Feeds a list view with feed entries; each row has a title, content and operation widget that
 * fill themselves from a SingleFeedInfo. Subclasses change the row layout, content mode, operation
 * mode and operation visibility by overriding the protected getters, which are read on every bind.
 * Rows are reused through a FeedHolder kept in each row's tag. Only updateFeed notifies the list;
 * after addFeed or setFeeds the change shows once notifyDataSetChanged is called.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.widget.FeedContent;
import com.baidu.androidstore.content.community.widget.FeedContentMode;
import com.baidu.androidstore.content.community.widget.FeedOperation;
import com.baidu.androidstore.content.community.widget.FeedOperationMode;
import com.baidu.androidstore.content.community.widget.FeedTitle;

import java.util.ArrayList;
import java.util.List;

public class FeedAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    protected List<SingleFeedInfo> feeds;

    public FeedAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        feeds = new ArrayList<SingleFeedInfo>();
    }

    /**
     * The holder records the bound feed, so code holding a row can tell which entry it shows.
     */
    private void bindView(FeedHolder holder, SingleFeedInfo feed) {
        holder.title.setData(feed);
        holder.content.setMode(getContentType());
        holder.content.setData(feed);
        holder.operation.setMode(getOperationType());
        holder.operation.setData(feed);
        holder.operation.setVisibility(getOperationVisibility());
        holder.feed = feed;
    }

    protected int getLayoutId() {
        return R.layout.listview_item_community_feed;
    }

    public SingleFeedInfo getFeed(int position) {
        return feeds.get(position);
    }

    /**
     * Inserts as List.add does, so position must be from 0 to the current size. A null feed is
     * ignored.
     */
    public void addFeed(int position, SingleFeedInfo feed) {
        if (feed != null) {
            feeds.add(position, feed);
        }
    }

    /**
     * Puts the new entry in place of the first one with the same thread id, keeping its position,
     * and redraws. When no entry matches, nothing changes and the list is not notified.
     */
    public void updateFeed(SingleFeedInfo feed) {
        if (feeds != null && feeds.size() > 0) {
            for (int i = 0; i < feeds.size(); i++) {
                SingleFeedInfo existing = feeds.get(i);
                if (existing.getThreadId() == feed.getThreadId()) {
                    feeds.remove(existing);
                    feeds.add(i, feed);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Unlike CommentAdapter.setComments, reload clears the list even when the new list is null or
     * empty, so setFeeds(null, true) leaves it empty.
     */
    public void setFeeds(List<SingleFeedInfo> feeds, boolean reload) {
        if (reload) {
            this.feeds.clear();
        }
        if (feeds != null && feeds.size() > 0) {
            this.feeds.addAll(feeds);
        }
    }

    protected FeedContentMode getContentType() {
        return FeedContentMode.TXT_PICTURE;
    }

    protected FeedOperationMode getOperationType() {
        return FeedOperationMode.LIKE_COMMENT;
    }

    protected int getOperationVisibility() {
        return View.VISIBLE;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return getFeed(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedHolder holder;
        if (convertView == null) {
            holder = new FeedHolder(this);
            convertView = inflater.inflate(getLayoutId(), null);
            holder.content = (FeedContent) convertView.findViewById(R.id.feed_content);
            holder.operation = (FeedOperation) convertView.findViewById(R.id.feed_operation);
            holder.title = (FeedTitle) convertView.findViewById(R.id.feed_title);
        } else {
            holder = (FeedHolder) convertView.getTag();
        }

        bindView(holder, getFeed(position));
        convertView.setTag(holder);
        return convertView;
    }

}
