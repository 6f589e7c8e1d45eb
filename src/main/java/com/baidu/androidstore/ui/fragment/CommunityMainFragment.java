/*
 * Builds the community home screen: a header with the user's own post count and a grid of forums
 * with their post counts, above a list of essence feeds followed by pages of hot feeds. Each load
 * is a request run by HttpTaskManager on the main handler with this fragment as listener, and
 * onSuccess and onFailed pick their work by the request's task id. The requests write into the
 * info objects held in fields, and the callbacks read the results back from those same objects.
 * initHeaderView must run before initAdapters, and both before loadData, because the list view and
 * the task manager are assigned there.
 */
package com.baidu.androidstore.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.adapter.CommunityFeedAdapter;
import com.baidu.androidstore.content.community.adapter.FeedViewHolder;
import com.baidu.androidstore.content.community.adapter.PostNumAdapter;
import com.baidu.androidstore.content.community.adapter.PostNumHolder;
import com.baidu.androidstore.content.community.request.FeedThreadListRequest;
import com.baidu.androidstore.content.community.request.ForumListRequest;
import com.baidu.androidstore.content.community.request.MyPostsNumRequest;
import com.baidu.androidstore.content.community.data.FeedListInfo;
import com.baidu.androidstore.content.community.data.ForumPostNumInfo;
import com.baidu.androidstore.content.community.data.MyPostsNumInfo;
import com.baidu.androidstore.content.community.ui.CommunityBaseActivity;
import com.baidu.androidstore.content.community.ui.CommunityFeedDetailActivity;
import com.baidu.androidstore.content.community.ui.CommunityFeedListActivity;
import com.baidu.androidstore.content.community.ui.CommunityMyPostsActivity;
import com.baidu.androidstore.content.community.ui.CommunityPictureFeedListActivity;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.passport.ui.StartPage;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.UserTaskListener;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.model.UserLoginStatus;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;

public class CommunityMainFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, TaskCallback, UserTaskListener, OnRefreshListener {

    private static final String TAG = CommunityMainFragment.class.getSimpleName();

    /**
     * Pull-to-refresh list with pulling disabled; it carries the header view and the feed rows and
     * stays GONE until forum count task 1 answers, whether it succeeds or fails.
     */
    private PullToRefreshListView hotThreadList;
    private LinearLayout headerSubview;
    private TextView myPostsNumText;

    /**
     * Created in initAdapters and reused by every forum count request, tasks 1 and 5, so each
     * response overwrites the previous counts.
     */
    private ForumPostNumInfo forumPostNumInfo;
    private PostNumAdapter categoryAdapter;

    private CommunityFeedAdapter feedAdapter;

    private ForumListRequest forumRequest;

    /**
     * Created lazily on the first logged-in request and reused afterwards.
     */
    private MyPostsNumInfo myPostsNumInfo;

    private FeedListInfo feedListInfo;

    private FeedListInfo essenceListInfo;

    private HttpTaskManager taskManager;

    /**
     * Counts feed requests; each request records the value before the increment, so the first
     * records 0 and the second 1.
     */
    private int statCount = 0;

    /**
     * Opens the login start page; the -1 argument is passed on as it stands.
     */
    private void onShow() {
        UserManager.login(activity, StartPage.START_LOGIN_PAGE, -1);
    }

    /**
     * Starts the my-posts screen; onClick calls it only when the user is logged in.
     */
    private void checkVisibility() {
        final Intent myPostsIntent = new Intent(activity, CommunityMyPostsActivity.class);
        startActivity(myPostsIntent);
    }

    /**
     * Relies on hotThreadList having been assigned in initHeaderView; the taskManager set here is
     * needed by every request method.
     */
    private void initAdapters() {
        forumPostNumInfo = new ForumPostNumInfo();
        taskManager = HttpTaskManager.getInstance();

        feedAdapter = new CommunityFeedAdapter(getActivity());
        hotThreadList.setAdapter(feedAdapter);
    }

    /**
     * Does nothing when logged out or detached; the count is shown by onSuccess case 2.
     */
    private void requestMyPostsNum() {
        if (UserManager.getInstance().isLoggedIn()) {
            if (null != activity) {
                if (null == myPostsNumInfo) {
                    myPostsNumInfo = new MyPostsNumInfo();
                }
                MyPostsNumRequest myPostsRequest = new MyPostsNumRequest(activity,
                        myPostsNumInfo);
                myPostsRequest.setHandler(UiUtils2.getMainHandler());
                myPostsRequest.setListener(this);
                myPostsRequest.setTaskId(2);
                ObtainDataUtils.addCommonHeaders(activity, myPostsRequest);
                taskManager.execute(myPostsRequest);
            }
        }
    }

    private void initHeaderView(View rootView, LayoutInflater inflater) {
        // Inflated with no parent because it is added to the list as a header below, not to
        // rootView.
        View headerView = inflater.inflate(R.layout.community_fragment_main_header, null);
        headerSubview = (LinearLayout) headerView.findViewById(R.id.subview);
        GridView gridView = (GridView) headerView.findViewById(R.id.grid_view);
        categoryAdapter = new PostNumAdapter(getActivity());
        gridView.setAdapter(categoryAdapter);
        gridView.setOnItemClickListener(this);

        myPostsNumText = (TextView) headerView.findViewById(R.id.my_posts_num);
        headerView.findViewById(R.id.my_posts_container).setOnClickListener(this);

        View empty = rootView.findViewById(R.id.ll_empty);
        initEmptyView(empty);

        hotThreadList = (PullToRefreshListView) rootView.findViewById(R.id.hot_thread);
        hotThreadList.setMode(PullMode.DISABLED);
        ScrollLoadMoreStatisListView scrollLoadView = (ScrollLoadMoreStatisListView) hotThreadList.getRefreshableView();
        // Gives the fragment to the load-more list view as its listeners.
        scrollLoadView.setScrollAndLoadListeners(this, this, false);
        hotThreadList.setOnItemClickListener(feedItemClickListener);
        // Scroll events of the pull wrapper go to its inner list view, which is cast to a scroll
        // listener here.
        hotThreadList.setOnScrollListener((AbsListView.OnScrollListener) hotThreadList.getRefreshableView());

        scrollLoadView.addHeaderView(headerView);
        // Stays hidden until the first forum count response makes it visible in onSuccess or
        // onFailed.
        hotThreadList.setVisibility(View.GONE);
    }

    /**
     * taskId is 1 for a full load and 5 for a counts-only refresh from onPageStart; onSuccess
     * handles the two differently.
     */
    private void requestForumPostNum(int taskId) {
        if (null != activity) {

            // Kept in a field so onDestroyView can cancel it; a newer call replaces the reference.
            forumRequest = new ForumListRequest(activity, forumPostNumInfo,
                    DeviceUtils.getVersionName(activity.getApplicationContext()), CommunityBaseActivity.getLanguage(activity));
            forumRequest.setHandler(UiUtils2.getMainHandler());
            forumRequest.setListener(this);
            forumRequest.setTaskId(taskId);
            ObtainDataUtils.addCommonHeaders(activity, forumRequest);
            taskManager.execute(forumRequest);
        }
    }

    // Task 3 loads the essence feeds, task 4 the next page of hot feeds.
    private void dispatchVisibility(boolean essence) {
        // Both info objects are created on the first call whichever kind is requested, so
        // onSuccess case 3 can copy the essence lastTid into feedListInfo.
        if (null != activity) {
            // Essence and hot requests each fill their own FeedListInfo, and onSuccess reads the
            // feeds from the matching one for task 3 and task 4.
            if (null == feedListInfo) {
                feedListInfo = new FeedListInfo();
            }
            if (null == essenceListInfo) {
                essenceListInfo = new FeedListInfo();
            }
            FeedThreadListRequest request = new FeedThreadListRequest(activity, essence ? essenceListInfo : feedListInfo);
            request.setHandler(UiUtils2.getMainHandler());
            request.setListener(this);
            request.setEssence(essence);
            request.setMode(1);
            request.setTaskId(essence ? 3 : 4);
            ObtainDataUtils.addCommonHeaders(activity, request);
            taskManager.execute(request);
        }
        // Recorded even when activity is null; the numeric key is passed as it stands.
        ActionDataManager.addInt(activity, 68131291, statCount++);
    }

    @Override
    public void loadData() {
        showLoading();
        requestMyPostsNum();
        requestForumPostNum(1);
        dispatchVisibility(true);

        startStat();
    }

    @Override
    public void onBackExhausted() {
        dispatchVisibility(false);
    }

    @Override
    public void onPageStart() {
        super.onPageStart();

        if (isRefreshing()) {
            loadData();
        } else {
            requestMyPostsNum();
            requestForumPostNum(5);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.community_fragment_main, null);

        initHeaderView(rootView, inflater);
        initAdapters();

        // Loads data only when the base fragment allows a refresh; otherwise onPageStart can load
        // it later.
        if (canRefresh()) {
            loadData();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in onDestroyView, so login changes reach onInfoChanged only
        // while the view exists.
        UserManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserManager.getInstance().removeListener(this);
        // Cancels through the manager and on the request itself, then drops the reference so a
        // second destroy skips this.
        if (null != forumRequest) {
            HttpTaskManager.getInstance().cancelTask(forumRequest);
            forumRequest.cancel();
            forumRequest = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The my-posts box sends logged-out users to login and logged-in users to their posts; the
        // person view checks AccountManager instead and does nothing for a logged-in user.
        switch (v.getId()) {
            case R.id.my_posts_container:
                if(!UserManager.getInstance().isLoggedIn()){
                    onShow();
                }else{
                    checkVisibility();
                }
                break;
            case R.id.ll_person_view:
                if (!AccountManager.getInstance().isLoggedIn()) {
                    onShow();
                }
                break;
        }
    }

    @Override
    public void onFailed(int taskId, int code) {
        switch (taskId) {
            case 1:
                setStatsEnabled(false);
                // The list is shown even on failure so the feed section stays reachable: the panel
                // over it goes if feeds came (or when they come, task 3), else turns to its Refresh,
                // which loads the forums and the feeds again; the stats are turned off.
                hotThreadList.setVisibility(View.VISIBLE);
                // Passes true when the adapter already holds feeds.
                setEmptyState(feedAdapter.getCount() > 0);
                Logger.warn(TAG, "get post num error!");
                break;
            case 2:
                Logger.warn(TAG, "get my post num error!");
                break;
            case 4:
                // Load state 1 marks the hot page load as failed on the load-more list.
                ScrollLoadMoreStatisListView hot = (ScrollLoadMoreStatisListView) hotThreadList.getRefreshableView();
                hot.setLoadState(1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks on the forum grid; the row tag carries the forum, which picks the picture list or
        // the plain list and is passed as "extra_post_info".
        PostNumHolder holder = (PostNumHolder) view.getTag();
        if (null != holder && null != holder.info && null != activity) {
            Intent intent = new Intent();
            intent.putExtra("extra_post_info", holder.info);
            if (holder.info.isPictureForum()) {
                intent.setClass(activity, CommunityPictureFeedListActivity.class);
            } else {
                intent.setClass(activity, CommunityFeedListActivity.class);
            }
            startActivity(intent);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Load states: 0 loaded, 1 failed, 2 nothing more to load.
    @Override
    public void onSuccess(int taskId) {
        // Case 1 has no break and falls through into case 5: the first load shows the list and
        // header subview, turns stats on and clears the empty state, then fills the grid exactly
        // as a refresh does.
        switch (taskId) {
            case 2:
                if ((null != myPostsNumInfo) && (null != activity)) {
                    // The format string gets the post number from the reused info object.
                    myPostsNumText.setText(activity.getString(R.string.str_my_posts_num, myPostsNumInfo.getPostNum()));
                }
                break;
            case 1:
                setStatsEnabled(true);
                hotThreadList.setVisibility(View.VISIBLE);
                headerSubview.setVisibility(View.VISIBLE);
                setEmptyState(true);
            case 5:
                if (null != forumPostNumInfo && null != forumPostNumInfo.getForums()) {
                    categoryAdapter.setData(forumPostNumInfo);
                    // Task ids used by this fragment: 1 is the first forum post count load, 2 the
                    // user's own post count, 3 essence feeds, 4 the next page of hot feeds, 5 a
                    // forum count refresh. A refresh pushes the counts to the grid and leaves the
                    // rest of the page as it is; onFailed has no case for 5, so a failed one
                    // keeps the grid as it was.
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    Logger.warn(TAG, "post num info is null!");
                }
                break;
            case 4:
                ScrollLoadMoreStatisListView hot = (ScrollLoadMoreStatisListView) hotThreadList.getRefreshableView();

                // A non-empty page is appended, and the list is redrawn only when addFeeds reports
                // a change; a null or empty page sets state 2, nothing more to load.
                if (feedListInfo.getFeeds() != null && feedListInfo.getFeeds().size() > 0) {
                    if (feedAdapter.addFeeds(feedListInfo.getFeeds())) {
                        feedAdapter.notifyDataSetChanged();
                    }
                    hot.setLoadState(0);
                } else {
                    hot.setLoadState(2);
                }
                break;
            case 3:
                if (essenceListInfo.getFeeds() != null && essenceListInfo.getFeeds().size() > 0) {
                    if (feedAdapter.addFeeds(essenceListInfo.getFeeds())) {
                        feedAdapter.notifyDataSetChanged();
                    }
                    // The next hot page follows the last essence feed.
                    feedListInfo.setLastTid(essenceListInfo.getLastTid());
                    // The empty state is cleared here only once task 1 has shown the list; if task
                    // 3 answers first, case 1 clears it later.
                    if (hotThreadList.getVisibility() == View.VISIBLE) {
                        setEmptyState(true);
                    }
                } else {
                    // With no essence feeds, the list's current footer view is removed.
                    ScrollLoadMoreListView essence = (ScrollLoadMoreListView) hotThreadList.getRefreshableView();
                    essence.removeFooterView(essence.getFooterView());
                }
                break;
        }
    }

    /**
     * The task and point callbacks of UserTaskListener are unused here and left empty.
     */
    @Override
    public void onPointInfoFetched(FetchResult result) {

    }

    @Override
    public void remove(FetchResult result) {

    }

    @Override
    public void canShow(FetchResult result) {

    }

    @Override
    public void onTaskCompleted(FetchResult result) {

    }

    @Override
    public void onTaskSkipped(FetchResult result) {

    }

    @Override
    public void onTaskRewarded(FetchResult result) {

    }

    @Override
    public void onInfoChanged(UserLoginStatus status) {
        // A new login refetches the count; any other status resets the text to the plain label,
        // and the null check covers a status change that arrives before the header exists.
        if (status == UserLoginStatus.LOGGED_ON) {
            requestMyPostsNum();
        } else if (myPostsNumText != null) {
            myPostsNumText.setText(getString(R.string.str_my_posts));
        }
    }

    /**
     * Opens the detail screen for a clicked feed row, passing its feed as "extra_feed_info".
     */
    private AdapterView.OnItemClickListener feedItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FeedViewHolder holder = (FeedViewHolder) view.getTag();
            // A row without its feed (a header or footer) is not opened; the feed model has no
            // disabled state of its own.
            if (null != holder && null != activity && null != holder.info) {
                Intent intent = new Intent(activity, CommunityFeedDetailActivity.class);
                intent.putExtra("extra_feed_info", holder.info);
                startActivity(intent);
            }
        }
    };
}
