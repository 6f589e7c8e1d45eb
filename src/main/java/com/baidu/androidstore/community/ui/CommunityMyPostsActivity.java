/*
 * Lists posts in a pull-to-refresh list, loading pages with FeedListTask into one shared
 * FeedListInfo. A pull-down requests the first page, while a pull-up or the list's load-more
 * callback requests the next one. All requests go through loadData, which runs one task at a time
 * and folds requests made meanwhile into a single pending one. onSuccess and onFailed end the
 * refresh, update the adapter, load state and empty view, then call runPending to start any
 * waiting request.
 */
package com.baidu.androidstore.community.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.community.adapter.PostListAdapter;
import com.baidu.androidstore.community.task.FeedListTask;
import com.baidu.androidstore.community.data.FeedListInfo;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.task.TaskListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.baidu.androidstore.widget.pull.OnRefreshListener;
import com.baidu.androidstore.widget.pull.PullEvent;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

public class CommunityMyPostsActivity extends BaseCommunityActivity implements
        TaskListener, com.baidu.androidstore.widget.OnRefreshListener, OnRefreshListener {

    protected TaskManager taskManager;
    protected FeedListInfo feedListInfo;
    PullToRefreshListView listView;
    private View emptyView;
    private PostListAdapter adapter;
    /**
     * Kind of the next request: true for the first page, false for the next page.
     */
    private boolean fromStart;
    private boolean loading;
    /**
     * Null when no request is waiting; otherwise holds the kind of request queued while a task
     * ran.
     */
    private Boolean pendingFromStart;
    private static final String TAG = CommunityMyPostsActivity.class.getSimpleName();

    /**
     * Called from both task callbacks; clearing loading first lets the queued request actually
     * start instead of being queued again.
     */
    private void runPending() {
        loading = false;
        if (pendingFromStart != null) {
            fromStart = pendingFromStart.booleanValue();
            pendingFromStart = null;
            loadData();
        }
    }


    private void requestFirstPage() {
        fromStart = true;
        loadData();
    }

    private void requestNextPage() {
        fromStart = false;
        loadData();
    }
 
    /**
     * Runs after initViews because it sets the adapter on listView.
     */
    private void initFields() {
        feedListInfo = new FeedListInfo();
        fromStart = true;
        taskManager = TaskManager.getInstance();
        adapter = new PostListAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initViews() {

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        TextView barTitle = (TextView) findViewById(R.id.community_bar_title);
        ImageView backArrow = (ImageView) findViewById(R.id.back_arrow);

        View backBtn = findViewById(R.id.back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        
        if (backArrow != null) {
            backArrow.setImageResource(R.drawable.community_selector_btn_back_black);
        }
        
        if (barTitle != null) {
            barTitle.setText(R.string.str_my_posts);
        }

        listView.setMode(PullMode.PULL_FROM_START);
        listView.setOnRefreshListener(this);

        // The inner list serves as the scroll listener, so it must implement
        // AbsListView.OnScrollListener or the cast fails.
        listView.setOnScrollListener((AbsListView.OnScrollListener) listView.getRefreshableView());

        // Shows the refreshing state after 800 ms; nothing in onCreate calls loadData directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setRefreshing(true);
            }
        }, 800);

        ((ScrollLoadMoreStatisListView) listView.getRefreshableView()).setLoadMoreListener(this,
                false);

        // Inflated without a parent and set as the list's empty view only while the adapter has no
        // rows after a load.
        emptyView = LayoutInflater.from(this).inflate(R.layout.community_empty_view, null);
    }

    @Override
    public void onBackExhausted() {
        requestNextPage();
    }

    @Override
    public void onPullDownToRefresh(PullEvent src) {
        requestFirstPage();
    }

    @Override
    public void onPullUpToRefresh(PullEvent src) {
        requestNextPage();
    }

    @Override
    protected void loadData() {
        // Every task shares the same feedListInfo, and onSuccess reads the results from it, so
        // only one task runs at a time and a later request waits for it. The
        // task id tells the callbacks which kind of page finished.
        if (loading) {
            // Merges queued requests so a first-page request is never lost. A queued next page
            // (false) followed by a pull-down (true) gives true, and a later next-page request
            // keeps it true.
            pendingFromStart = Boolean.valueOf(fromStart || Boolean.TRUE.equals(pendingFromStart));
            return;
        }
        loading = true;
        FeedListTask task = new FeedListTask(this, feedListInfo);
        task.setHandler(this.getHandler());
        task.setListener(this);
        task.setFirstPage(fromStart);
        task.setRequestType(0);
        // 100 marks a first-page task and 101 a next-page task; both callbacks branch on these
        // ids.
        task.setTaskId(fromStart ? 100 : 101);

        RequestHelper.send(this, task);

        taskManager.submit(task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarMode(3);
        // Boxed so that the Integer overload is chosen
        setTitle(Integer.valueOf(R.string.str_my_posts));

        setPageContent(ViewInflater.inflate(R.layout.activity_community_my_posts, null));

        initViews();
        initFields();
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        listView.onRefreshComplete();
        Logger.error(TAG, "load data error");
        // Only a next-page failure changes the list's load state.
        if (taskId == 101) {
            ((ScrollLoadMoreStatisListView) listView.getRefreshableView())
                    .setLoadState(1);
        }
        listView.setEmptyView((adapter.getCount() == 0) ? emptyView : null);
        runPending();
    }

    @Override
    public void onSuccess(int taskId) {
        listView.onRefreshComplete();
        // Results are read from the shared feedListInfo. An empty result leaves the rows as they
        // are and, for a next page, sets load state 2.
        if (feedListInfo.getFeeds() != null && feedListInfo.getFeeds().size() > 0) {
            switch (taskId) {
                case 100:
                    adapter.updateData(feedListInfo.getFeeds(), true);
                    break;
                case 101:
                    adapter.updateData(feedListInfo.getFeeds(), false);
                    ((ScrollLoadMoreStatisListView) listView.getRefreshableView())
                            .setLoadState(0);
                    break;
                default:
                    break;
            }
            adapter.notifyDataSetChanged();
        } else {
            if (taskId == 101) {
                ((ScrollLoadMoreStatisListView) listView.getRefreshableView())
                        .setLoadState(2);
            }
        }
        // Both callbacks end with runPending, so a queued request starts only after the shared
        // info has been read.
        listView.setEmptyView((adapter.getCount() == 0) ? emptyView : null);
        runPending();
    }
}
