/*
 * Shows a list of SingleFeedInfo posts, each row with a formatted publish date and a FeedContent
 * in MIXED_POSTS mode. setFeeds appends to or replaces the backing list. getView binds a
 * PostViewHolder kept in the row's tag. The adapter itself is each row's click listener and opens
 * CommunityFeedDetailActivity for a post without pictures.
 */
package com.baidu.androidstore.content.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.ui.CommunityFeedDetailActivity;
import com.baidu.androidstore.content.community.widget.FeedContent;
import com.baidu.androidstore.content.community.widget.FeedContentMode;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.date.DateFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CommunityPostsAdapter extends BaseAdapter implements
        View.OnClickListener {

    private LayoutInflater inflater;
    private List<SingleFeedInfo> feeds;
    private Context context;

    public CommunityPostsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        feeds = new ArrayList<SingleFeedInfo>();
        this.context = context;
    }

    private void openDetail(SingleFeedInfo feed) {
        Intent intent = new Intent(context, CommunityFeedDetailActivity.class);
        // Any reader of this extra must use the same key, extra_feed_info.
        intent.putExtra("extra_feed_info", feed);
        IntentLauncher.startIntent(context, intent);
    }

    public SingleFeedInfo getFeed(int position) {
        return feeds.get(position);
    }

    private void bindPost(SingleFeedInfo feed, PostViewHolder holder) {
        // A publish time of zero or less leaves the date text as it is. Otherwise the time is
        // shown as day-month-year with a 24-hour hour and minute.
        if (feed.getPublishTime() > 0) {
            holder.date.setText(DateFormatUtils.format(feed.getPublishTime(),
                    "dd-MM-yyyy HH:mm"));
        }
        holder.content.setMode(FeedContentMode.MIXED_POSTS);
        holder.content.setData(feed);
    }

    /**
     * A null or empty list changes nothing, even with clearPrevious true, so the old posts remain.
     * Otherwise clearPrevious chooses between replace and append. Calling notifyDataSetChanged is
     * left to the caller.
     */
    public void setFeeds(List<SingleFeedInfo> feeds, boolean clearPrevious) {
        if (feeds != null && feeds.size() > 0) {
            if (clearPrevious) {
                this.feeds.clear();
            }
            this.feeds.addAll(feeds);
        }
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
        PostViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_my_posts, null);

            holder = new PostViewHolder(this);

            holder.date = (TextView)convertView.findViewById(R.id.date);
            holder.content = (FeedContent)convertView.findViewById(R.id.content);
        } else {
            holder = (PostViewHolder)convertView.getTag();
        }

        // info is set before binding so the click listener can later find this row's post through
        // the tag.
        holder.info = getFeed(position);

        bindPost(getFeed(position), holder);

        convertView.setTag(holder);
        // Every row shares this adapter as its click listener; onClick recovers the row's post
        // from the tag set just above.
        convertView.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        PostViewHolder holder = (PostViewHolder)v.getTag();
        // Posts that have pictures are not opened from here; only posts without pictures go to the
        // detail screen.
        if (holder != null && !holder.info.hasPic()) {
            openDetail(holder.info);
        }
    }

}
