/*
 * Shows one forum's feeds in a pull-to-refresh list, first from a local cache and then from the
 * network. initData builds the shared feedListInfo from the fragment arguments and starts an async
 * cache load, and onLoaded fills the adapter and schedules the refresh spinner. Pull-down calls
 * refresh and the list end calls loadMore; both go through loadData, which tags the request 100
 * for a refresh or 101 for a further page. onSuccess and onFailed branch on that tag and read
 * results back out of feedListInfo, the same object handed to the request, and both re-broadcast
 * the list height to the host.
 */
package com.baidu.androidstore.content.community.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cache.userinfo.DaoListener;
import com.baidu.androidstore.content.community.adapter.FeedAdapter;
import com.baidu.androidstore.content.community.adapter.FeedHolder;
import com.baidu.androidstore.content.community.data.FeedListInfo;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.data.SinglePostNumInfo;
import com.baidu.androidstore.content.community.feedlist.cache.FeedListDao;
import com.baidu.androidstore.content.community.request.FeedListRequest;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.baidu.androidstore.widget.pull.OnPullRefreshListener;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.PullRefreshBase;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

/**
 * 帖子列表
 */
public class CommunityFeedListFragment extends BaseFragment implements
        AdapterView.OnItemClickListener,
        DaoListener,
        TaskCallback,
        OnRefreshListener,
        OnPullRefreshListener {
    private static final String TAG = CommunityFeedListFragment.class.getSimpleName();
    
    /**
     * Set in onCreateView before initData runs, because initData and loadData use it for the DAO
     * and the request.
     */
    protected BaseNavigationActivity hostActivity;

    /**
     * Assigned only inside initData, so requests need the fragment to have arguments.
     */
    protected HttpTaskManager dataManager;
    /**
     * 论坛ID
     */
    private int postId;

    /**
     * 是否为刷新请求
     */
    protected boolean isRefresh;

    /**
     * 启动类型
     */
    private int requestType;
    /**
     * 上拉是否还有更多
     */
    private boolean hasMore = true;
    /**
     * 请求上次上拉时间
     */
    private long lastLoadTime;

    /**
     * 是否正在读取更多
     */
    private boolean isLoadingMore;
    /**
     * Replaced on every loadData call; all requests share feedListInfo rather than holding their
     * own result object.
     */
    protected FeedListRequest request;
    protected FeedListInfo feedListInfo;
    /**
     * 可见情况
     */
    private boolean visibleToUser;
    /**
     * Must exist before initData, since a cache load may finish and touch it through onLoaded.
     */
    protected PullToRefreshListView pullListView;
    protected FeedAdapter feedAdapter;
    private FeedListDao feedCacheLoader;
    /**
     * 空页面
     */
    protected View emptyView;

    /**
     * listView的高度
     */
    private int listHeight;
    /**
     * Taken lazily from the host activity the first time dispatchVisibility runs, then reused.
     */
    private Handler handler;


    /**
     * hasMore is reset so that paging works again after a refresh, even if an earlier page was
     * empty.
     */
    private void refresh() {
        isRefresh = true;
        hasMore = true;
        loadData();
    }

    /**
     * isLoadingMore stays true until onSuccess or onFailed sees task 101, which blocks repeat page
     * loads in onLoadMore.
     */
    private void loadMore() {
        isRefresh = false;
        isLoadingMore = true;
        loadData();
    }

    @Override
    public void loadData() {
        // The essence flag is true only for request type 2, and setEssence carries isRefresh; task
        // id 100 means refresh and 101 means next page, and onSuccess and onFailed switch on
        // exactly these values.
        request = new FeedListRequest(hostActivity, feedListInfo);
        request.setHandler(hostActivity.getMainHandler());
        request.setListener(this);
        request.setForumType(requestType);
        request.setEssenceFlag(checkVisibility());
        request.setEssence(isRefresh);
        request.setTaskId(isRefresh ? 100 : 101);
        request.setLang(CommunityBaseActivity.getLanguage(hostActivity));
        ObtainDataUtils.addPrevPageReferer(hostActivity, request);
        dataManager.execute(request);
    }

    /**
     * Without arguments nothing here runs, and feedListInfo, dataManager and the cache DAO stay
     * null.
     */
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            SinglePostNumInfo info = bundle.getParcelable("extra_post_info");
            if (info != null) {
                postId = info.getForumId();
            }
            feedListInfo = new FeedListInfo();
            // The forum id is stored through setTotalCount and read back in onSuccess as the first
            // argument of asyncDelete.
            feedListInfo.setTotalCount(postId);
            // The request type defaults to 1; only type 2 sets hasMore on feedListInfo and the
            // essence flag in loadData.
            requestType = getArguments().getInt("extra_request_type", 1);
            feedListInfo.setHasMore(requestType == 2);
            Logger.debug(TAG, "mRequestType : " + requestType);
            isRefresh = true;
            dataManager = HttpTaskManager.getInstance();
            feedCacheLoader = new FeedListDao(hostActivity);
            feedCacheLoader.setListener(this);
            // The cache is read only when canRefresh allows it; otherwise the list stays empty
            // until a pull triggers loadData.
            if (canRefresh()) {
                feedCacheLoader.asyncLoad(feedListInfo);
            }
        }
    }

    public boolean checkVisibility() {
        return requestType == 2;
    }

    @Override
    public void onBackExhausted() {
        loadMore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        hostActivity = (BaseNavigationActivity) getActivity();
        // setupAdapter comes before initData so that feedAdapter exists before any cache callback
        // can use it.
        View view = inflater.inflate(R.layout.fragment_feed_list, null);
        emptyView = inflater.inflate(R.layout.community_empty_view, null);
        pullListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        pullListView.setMode(PullMode.PULL_FROM_START);
        pullListView.setOnRefreshListener(this);
        ((ScrollLoadMoreStatisListView) pullListView.getRefreshableView()).setLoadMoreListener(this, false);
        emptyView.setVisibility(View.GONE);
        setupAdapter(view);
        initData();
        return view;
    }

    protected void setupAdapter(View rootView) {
        feedAdapter = new FeedAdapter(getActivity());
        pullListView.setAdapter(feedAdapter);
        pullListView.setOnItemClickListener(this);
    }

    /**
     * 新增帖子
     */
    public void addFeed(SingleFeedInfo feed) {
        if (feedAdapter == null) {
            return;
        }
        feedAdapter.addFeed(0, feed);
        feedAdapter.notifyDataSetChanged();
        // Passing true recomputes the height, because the new row at position 0 makes the list
        // taller.
        updateListHeight(true);
    }

    @Override
    public void onPullDownRefresh(PullRefreshBase refreshView) {
        refresh();
    }


    public void updateFeed(SingleFeedInfo info) {
        if (info == null || feedAdapter == null) {
            return;
        }
        feedAdapter.updateFeed(info);
    }

    @Override
    public void onPullUpRefresh(PullRefreshBase refreshView) {
        loadMore();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
    }

    /**
     * With init true (after a cache load), nothing happens unless the page is visible. With init
     * false, the last height is re-broadcast without measuring. Either way the spinner is started
     * 600 ms later on the main handler.
     */
    public void dispatchVisibility(boolean init) {
        if (!visibleToUser && init) {
            return;
        }
        if (!init) {
            updateListHeight(false);
        }
        if (handler == null && hostActivity != null) {
            handler = hostActivity.getMainHandler();
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pullListView.setRefreshing(true);
                }
            }, 600);
        }
    }

    /**
     * When needCalHeight is false, the last stored listHeight is sent again, which is 0 if it was
     * never computed.
     */
    public void updateListHeight(boolean needCalHeight) {
        if (needCalHeight) {
            listHeight = CommunityBaseActivity.setListViewHeight((ListView) pullListView.getRefreshableView(), hostActivity, R.dimen.listview_margin);
        }
        if (hostActivity != null) {
            Intent intent = new Intent("com.baidu.androidstore.listview.notify");
            intent.putExtra("extra_height", listHeight);
            hostActivity.sendBroadcast(intent);
        }
    }

    /**
     * 设置拉动生效情况
     */
    public void setPullEnabled(boolean enable) {
        // Returns early when the mode already matches; enabling restores pull-from-start only, not
        // pull-up.
        if (pullListView == null || pullListView.isPullToRefreshEnabled() == enable) {
            return;
        }
        pullListView.setMode(enable ? PullMode.PULL_FROM_START : PullMode.DISABLED);
    }

    /**
     * 上拉翻页
     */
    public void onLoadMore() {
        // Throttled to one call per 800 ms. For example, with the last call at 1000 and now at
        // 1500, the gap of 500 is not over 800, so it is skipped. lastLoadTime starts at 0, so the
        // first call passes. This only starts the list view's loading state and does not call
        // loadMore itself.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLoadTime > 800 && !isLoadingMore && hasMore) {
            lastLoadTime = currentTime;
            Logger.debug(TAG, "onLoadListView");
            if (pullListView != null) {
                ((ScrollLoadMoreStatisListView) pullListView.getRefreshableView()).startLoading();
            }
        }
    }

    @Override
    public void onLoaded() {
        // Posted to the UI thread so that adapter and view changes happen there, whichever thread
        // the DAO calls back on.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // true replaces the adapter's feeds with the cached ones rather than appending.
                feedAdapter.setFeeds(feedListInfo.getFeeds(), true);
                feedAdapter.notifyDataSetChanged();
                updateListHeight(true);
                dispatchVisibility(true);
            }
        });
    }

    @Override
    public void onChanged() {

    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        pullListView.onRefreshComplete();
        Logger.error(TAG, "load data error");
        // Only a failed page load resets the footer to state 1 and frees isLoadingMore; a failed
        // refresh leaves them alone.
        if (taskId == 101) {
            ((ScrollLoadMoreStatisListView) pullListView.getRefreshableView()).setLoadState(1);
            isLoadingMore = false;
        }
        // A server message stored in feedListInfo takes priority over the generic error string.
        if (feedListInfo == null || TextUtils.isEmpty(feedListInfo.getMessage())) {
            Toast.makeText(hostActivity, R.string.str_loading_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(hostActivity, feedListInfo.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The empty view shows only when the adapter has no rows, so earlier feeds stay visible
        // after a failure.
        pullListView.setEmptyView(feedAdapter.getCount() == 0 ? emptyView : null);
        updateListHeight(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's FeedHolder tag supplies the feed; rows without one are ignored.
        FeedHolder holder = (FeedHolder) view.getTag();
        if (holder != null) {
            Intent intent = new Intent(getActivity(), CommunityFeedDetailActivity.class);
            intent.putExtra("extra_feed_info", holder.feed);
            startActivity(intent);
        }
    }

    @Override
    public void onSuccess(int taskId) {
        pullListView.onRefreshComplete();
        switch (taskId) {
            case 100:
                // A successful refresh replaces the adapter rows, then the old cache entry is
                // deleted before the new list is saved.
                if (feedListInfo.getFeeds() != null) {
                    feedAdapter.setFeeds(feedListInfo.getFeeds(), true);
                    feedCacheLoader.asyncDelete(String.valueOf(feedListInfo.getTotalCount()), feedListInfo.isHasMore());
                    feedCacheLoader.asyncSave(feedListInfo);
                }
                break;
            case 101:
                // A non-empty page is appended (false) with footer state 0; an empty or null page
                // sets state 2 and hasMore false, which stops onLoadMore.
                if (feedListInfo.getFeeds() != null && feedListInfo.getFeeds().size() > 0) {
                    feedAdapter.setFeeds(feedListInfo.getFeeds(), false);
                    ((ScrollLoadMoreStatisListView) pullListView.getRefreshableView()).setLoadState(0);
                    hasMore = true;
                } else {
                    ((ScrollLoadMoreStatisListView) pullListView.getRefreshableView()).setLoadState(2);
                    hasMore = false;
                }
                isLoadingMore = false;
                break;
        }
        feedAdapter.notifyDataSetChanged();
        updateListHeight(true);
        // Runs after every success so that the empty view follows the final row count.
        pullListView.setEmptyView(feedAdapter.getCount() == 0 ? emptyView : null);
    }
}
