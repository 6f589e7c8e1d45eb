/*
 * Holds the date text and content widget of one post row, plus the post bound to it, which
 * CommunityPostsAdapter reads back when the row is clicked.
 */
package com.baidu.androidstore.content.community.adapter;

import android.widget.TextView;

import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.widget.FeedContent;

public class PostViewHolder {

    final CommunityPostsAdapter adapter;

    public TextView date;
    public FeedContent content;
    public SingleFeedInfo info;

    public PostViewHolder(CommunityPostsAdapter adapter) {
        this.adapter = adapter;
    }
}
