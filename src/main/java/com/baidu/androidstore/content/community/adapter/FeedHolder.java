/*
 * Holds the title, content and operation widgets of one feed row and the feed last bound to it, so
 * FeedAdapter can rebind recycled rows.
 */
package com.baidu.androidstore.content.community.adapter;

import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.widget.FeedContent;
import com.baidu.androidstore.content.community.widget.FeedOperation;
import com.baidu.androidstore.content.community.widget.FeedTitle;

public class FeedHolder {
    public FeedTitle title;
    public FeedContent content;
    public FeedOperation operation;
    public SingleFeedInfo feed;

    final FeedAdapter adapter;

    public FeedHolder(FeedAdapter adapter) {
        this.adapter = adapter;
    }
}
