/*
 * Feed view that wraps a load-more comment list inflated from its own layout. setData does nothing
 * here; comments arrive through addComments instead. The adapter field stays null until setAdapter
 * is called, so setAdapter has to come before addComments. The header, empty text, click and
 * load-more setters pass through to the list.
 */
package com.baidu.androidstore.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.community.adapter.CommentAdapter;
import com.baidu.androidstore.community.data.SingleCommentInfo;
import com.baidu.androidstore.community.data.SingleFeedInfo;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;
import com.baidu.androidstore.widget.TaskListener;

import java.util.List;

public class FeedComment extends FeedBaseView {

	private ScrollLoadMoreListView listView;

	private CommentAdapter adapter;

	private AdapterView.OnItemClickListener itemClickListener;

	public FeedComment(Context context) {
		super(context);
		init(context);
	}

	public FeedComment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FeedComment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.community_feed_comment,
				this);
		listView = (ScrollLoadMoreListView) findViewById(R.id.comment_list);
	}

	@Override
    public void setData(SingleFeedInfo info) {
    }

	public void showEmptyHint(int textId) {
		// The caller's text id is passed with a fixed second string for the empty state.
		listView.setEmptyText(textId, R.string.str_no_data_txt_1);
	}

	public void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	public void addComments(List<SingleCommentInfo> commentInfos, boolean isRefresh) {
		// The adapter is told to redraw right after its comments are replaced or extended.
		adapter.setComments(commentInfos, isRefresh);
		adapter.notifyDataSetChanged();
	}

	public AdapterView.OnItemClickListener getItemClickListener() {
		return itemClickListener;
	}

	/**
	 * Null creates a new adapter and attaches it to the list. A non-null adapter is stored and
	 * attached to the list.
	 */
	public void setAdapter(CommentAdapter adapter) {
		if (adapter == null) {
			this.adapter = new CommentAdapter(getContext());
			listView.setAdapter(this.adapter);
		} else {
			this.adapter = adapter;
			listView.setAdapter(this.adapter);
		}
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		// Null or the same listener is ignored, so the list keeps its previous listener and it
		// cannot be cleared here.
		if (itemClickListener != null && this.itemClickListener != itemClickListener) {
			this.itemClickListener = itemClickListener;
			listView.setOnItemClickListener(this.itemClickListener);
		}
	}

	public void setLoadMoreListener(TaskListener listener) {
		listView.setOnLoadMoreListener(listener, false);
	}
}
