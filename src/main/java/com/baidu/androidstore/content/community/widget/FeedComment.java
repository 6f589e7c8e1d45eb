/*
 * Shows the comment list of a feed: it inflates a layout holding a load-more list and forwards
 * headers, load states, click listeners and load-more listeners to that list. setAdapter must run
 * before appendComments, because the adapter field starts null and appendComments hands each batch
 * straight to it. setData takes no action on the feed, so content arrives only through
 * appendComments.
 */
package com.baidu.androidstore.content.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.adapter.CommentAdapter;
import com.baidu.androidstore.content.community.data.SingleCommentInfo;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.List;

public class FeedComment extends BaseFeedView {

    private ScrollLoadMoreListView listView;

    private CommentAdapter adapter;

    private AdapterView.OnItemClickListener itemClickListener;

    public FeedComment(Context context) {
        super(context);
        initView(context);
    }

    public FeedComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FeedComment(Context context, AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.community_feed_comment, this);
        listView = (ScrollLoadMoreListView) findViewById(R.id.comment_list);

    }

    /**
     * Passes the state to the list together with the no-data string as the text to show for it.
     */
    public void showState(int state) {
        listView.setLoadStateWithText(state, R.string.str_no_data_txt_1);
    }

    public void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    /**
     * Gives the adapter the comments and the hasMore flag, then notifies it so the rows redraw.
     */
    public void appendComments(List<SingleCommentInfo> comments,
                               boolean hasMore) {
        adapter.setComments(comments, hasMore);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setData(SingleFeedInfo info) {

    }

    /**
     * Returns the last listener accepted by setItemClickListener, or null if none was accepted.
     */
    public AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setAdapter(CommentAdapter adapter) {
        // A null argument gets a fresh CommentAdapter bound to the list. A non-null one is stored
        // and bound to the list.
        if (null == adapter) {
            this.adapter = new CommentAdapter(getContext());
            listView.setAdapter(this.adapter);
        } else {
            this.adapter = adapter;
            listView.setAdapter(this.adapter);
        }
    }

    /**
     * Null and the listener already held are ignored, so a null never clears the current listener
     * and repeated calls do not rebind the list.
     */
    public void setItemClickListener(
            AdapterView.OnItemClickListener itemClickListener) {
        if (null != itemClickListener
                && this.itemClickListener != itemClickListener) {
            this.itemClickListener = itemClickListener;
            listView.setOnItemClickListener(this.itemClickListener);
        }
    }

    public void setLoadMoreListener(OnRefreshListener listener) {
        listView.setLoadMoreListener(listener, false);
    }
}
