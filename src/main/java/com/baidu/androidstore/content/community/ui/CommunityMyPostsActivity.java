/*
 * Shows the user's own posts in a pull-to-refresh list with load-more at the end. loadFirstPage
 * and loadNextPage set fromStart and call restartActivity, which sends a FeedThreadListRequest
 * that fills the shared feedInfo. onSuccess or onFailed then updates the adapter by task id, and
 * runPending starts any request queued in the meantime. registerPostReceiver must run before the
 * first load because it creates feedInfo, the task manager and the adapter.
 */
package com.baidu.androidstore.content.community.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.adapter.CommunityPostsAdapter;
import com.baidu.androidstore.content.community.data.FeedListInfo;
import com.baidu.androidstore.content.community.request.FeedThreadListRequest;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.baidu.androidstore.widget.pull.OnPullRefreshListener;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.PullRefreshBase;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

public class CommunityMyPostsActivity extends CommunityBaseActivity implements TaskCallback, OnRefreshListener, OnPullRefreshListener {
	private static final String TAG = CommunityMyPostsActivity.class.getSimpleName();
	protected HttpTaskManager taskManager;
	PullToRefreshListView listView;
	private CommunityPostsAdapter adapter;
	protected FeedListInfo feedInfo;
	/**
	 * True for a first-page load: it chooses task id 100 and the essence flag, while false chooses
	 * 101.
	 */
	private boolean fromStart;
	private boolean loading;
	/**
	 * null means no request is queued; otherwise it holds the fromStart value of the queued
	 * request.
	 */
	private Boolean pendingFromStart;
	private View emptyView;

	/**
	 * loading is cleared first so the restartActivity call below sends its request instead of
	 * queueing itself again.
	 */
	private void runPending() {
		loading = false;
		if (pendingFromStart != null) {
			fromStart = pendingFromStart.booleanValue();
			pendingFromStart = null;
			restartActivity();
		}
	}

	/**
	 * Despite its name, this sets up list state. onCreate calls it right after initViews, before
	 * the delayed refresh posted there runs.
	 */
	private void registerPostReceiver() {
		feedInfo = new FeedListInfo();
		fromStart = true;
		taskManager = HttpTaskManager.getInstance();
		adapter = new CommunityPostsAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onBackExhausted() {
		loadNextPage();

	}

	private void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		TextView titleTextView= (TextView) findViewById(R.id.community_bar_title);
		ImageView backArrow = (ImageView) findViewById(R.id.back_arrow);
		View backView = findViewById(R.id.back);
		if(backView != null) {
			backView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		if(backArrow != null) {
			backArrow.setImageResource(R.drawable.community_selector_btn_back_black);
		}
		if(titleTextView != null) {
			titleTextView.setText(R.string.str_my_posts);
		}
		listView.setMode(PullMode.PULL_FROM_START);
		listView.setOnRefreshListener(this);
		// The inner list itself handles scroll events for its load-more behavior.
		listView.setOnScrollListener((AbsListView.OnScrollListener) listView.getRefreshableView());
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listView.setRefreshing(true);
			}
		}, 800L);
		((ScrollLoadMoreStatisListView)listView.getRefreshableView()).setLoadMoreListener(this, false);
		// Inflated without a parent; it is attached only through setEmptyView when the adapter is
		// empty.
		emptyView = LayoutInflater.from(this).inflate(R.layout.community_empty_view, null);
		
	}

	@Override
	public void onPullDownRefresh(PullRefreshBase refreshView) {
		loadFirstPage();

	}

	@Override
	public void onPullUpRefresh(PullRefreshBase refreshView) {
		loadNextPage();

	}

	private void loadFirstPage() {
		fromStart = true;
		restartActivity();

	}

	private void loadNextPage() {
		fromStart = false;
		restartActivity();

	}

	@Override
	protected void restartActivity() {
		// Every request fills the same feedInfo that onSuccess reads, so only one runs at a time
		// and a later one waits for it.
		if (loading) {
			// Queued requests merge, and a first-page request wins. Example: while loading, a
			// next-page call queues false, a pull-down changes it to true, and a later next-page
			// call keeps it true.
			pendingFromStart = fromStart || Boolean.TRUE.equals(pendingFromStart);
			return;
		}
		loading = true;
		FeedThreadListRequest request = new FeedThreadListRequest(this, feedInfo);
		request.setHandler(getMainHandler());
		request.setListener(this);
		request.setEssence(fromStart);
		request.setMode(0);
		request.setTaskId(fromStart ? 100 : 101);
		ObtainDataUtils.addPrevPageReferer(this, request);
		taskManager.execute(request);
	}

	@Override
	public void onSuccess(int requestType) {
		listView.onRefreshComplete();
		// An empty first page leaves the adapter unchanged; an empty next page sets load state 2.
		if (feedInfo.getFeeds() != null && feedInfo.getFeeds().size() > 0) {
			switch (requestType) {
			case 100:
				adapter.setFeeds(feedInfo.getFeeds(), true);
				break;
			case 101:
				adapter.setFeeds(feedInfo.getFeeds(), false);
				((ScrollLoadMoreStatisListView)listView.getRefreshableView()).setLoadState(0);
				break;
			}
			adapter.notifyDataSetChanged();
		} else {
			if (requestType == 101) {
				((ScrollLoadMoreStatisListView)listView.getRefreshableView()).setLoadState(2);
			}
		}

		// The empty view is set only while the adapter has no rows and is cleared otherwise;
		// onFailed does the same.
		listView.setEmptyView(adapter.getCount() == 0 ? emptyView : null);
		// Runs last so a queued load starts only after this result has been applied.
		runPending();
	}

	@Override
	public void onFailed(int requestType, int status) {
		listView.onRefreshComplete();
		Logger.error(TAG, "load data error");
		// Only a failed next-page load changes the load-more footer state; a failed first page
		// just ends the refresh.
		if (requestType == 101) {
			((ScrollLoadMoreStatisListView)listView.getRefreshableView()).setLoadState(1);
		}
		listView.setEmptyView(adapter.getCount() == 0 ? emptyView : null);
		runPending();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be added before initViews looks up its views.
		setNavigationMode(3);
		setNavigationTitle(R.string.str_my_posts);
		addContentView(layoutInflater.inflate(R.layout.activity_community_my_posts, null));
		initViews();
		registerPostReceiver();
	}

}
