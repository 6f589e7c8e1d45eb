/*
 * Caches the title, content and operation widgets of one feed row, plus the feed bound to it, so
 * CommunityFeedAdapter can rebind a recycled row without looking the views up again.
 */
package com.baidu.androidstore.content.community.adapter;

import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.widget.FeedContent;
import com.baidu.androidstore.content.community.widget.FeedOperation;
import com.baidu.androidstore.content.community.widget.FeedTitle;

public class FeedViewHolder {

    final CommunityFeedAdapter adapter;

    public FeedTitle title;
    public FeedContent content;
    public FeedOperation operation;
    public SingleFeedInfo info;

    public FeedViewHolder(CommunityFeedAdapter adapter) {
        this.adapter = adapter;
    }

}
