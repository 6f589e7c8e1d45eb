/*
 * Shows a discussion header (cover, title and post count) above a tabbed pager of feed fragments,
 * all inside one scroll view. As the user scrolls, handleScroll fades in a compact title bar. Once
 * the header is past, it moves the pager's tab indicator from the list copy to the bar copy, and
 * it lets the current fragment scroll itself only at the top. A broadcast receiver resizes the
 * pager to the reported content height and forwards like updates, while the new-post broadcast
 * adds a post to the current feed. onCreate reads the post info before building views, registers
 * the receiver, and onDestroy unregisters it.
 */
package com.baidu.androidstore.community.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.community.adapter.FeedPagerAdapter;
import com.baidu.androidstore.community.data.SingleFeedInfo;
import com.baidu.androidstore.community.data.SinglePostNumInfo;
import com.baidu.androidstore.task.TaskListener;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.widget.ComputeScrollView;
import com.baidu.androidstore.widget.ScrollChangeListener;
import com.baidu.androidstore.widget.ViewPager;
import com.baidu.androidstore.widget.tab.TabPageIndicatorView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class CommunityFeedListActivity extends BaseCommunityActivity implements OnPageChangeListener, View.OnClickListener, TaskListener, ScrollChangeListener {

    static final String TAG = CommunityFeedListActivity.class.getSimpleName();

    private ComputeScrollView scrollView;
    private RecyclingImageView discussIcon;
    private TextView discussTitle;
    private TextView discussPostNum;
    View cover;
    private TextView barTitle;
    private ImageView backArrow;

    /**
     * Filled lazily by computeExtraOffset on first use; while it stays 0, each height check
     * computes it again.
     */
    int extraOffset;

    // 发帖入口
    private LinearLayout postBtn;
    private View titleBackground;
    private ImageView barPostBtn;
    private View titleBar;
    /**
     * Index of the selected page, set in onPageSelected and read by getCurrentFragment and
     * attachIndicator.
     */
    private int currentPage;
    /**
     * Last scroll position handled, so onScrollChanged can skip repeated reports of the same y.
     */
    private int lastScrollY;

    // 用来控制高度
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equalsIgnoreCase("com.baidu.androidstore.listview.notify")) {
                int height = intent.getIntExtra("extra_height", 0);
                Logger.debug(TAG, " height : " + height);
                // A missing or non-positive height leaves the layout unchanged.
                if (height > 0) {
                    ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                    // Content taller than the space below the header keeps its own height;
                    // otherwise the pager fills that space. With endIndex 1920, cover 600,
                    // indicator 100 and offset 120 the space is 1100, so a height of 1500 gives
                    // 1500 and a height of 800 gives 1100.
                    if (isHeightOverflow(height)) {
                        lp.height = height;
                    } else {
                        if (extraOffset == 0) {
                            extraOffset = computeExtraOffset();
                        }
                        lp.height = AppConfig.endIndex - cover.getHeight() - listIndicator.getHeight()
                                - extraOffset;

                    }
                    viewPager.setLayoutParams(lp);
                }
            } else if (action.equalsIgnoreCase("com.baidu.androidstore.like.notify")) {
                SingleFeedInfo feedInfo = intent.getParcelableExtra("extra_feed_info");
                CommunityFeedFragment fragment = getCurrentFragment();
                fragment.updateLikeState(feedInfo);
            }
        }
    };

    protected FeedPagerAdapter pagerAdapter;
    private SinglePostNumInfo postNumInfo;
    protected TabPageIndicatorView listIndicator;
    protected TabPageIndicatorView barIndicator;
    protected ViewPager viewPager;

    private NewPostMode sourceType;

    /**
     * Space left for the pager is endIndex minus the cover, the list indicator and the extra
     * offset; returns true when the requested height is larger.
     */
    final boolean isHeightOverflow(int height) {
        if (extraOffset == 0) {
            extraOffset = computeExtraOffset();
        }

        return (AppConfig.endIndex - cover.getHeight() - listIndicator.getHeight()
                - extraOffset) < height;
    }

    /**
     * Subclasses can return false so the bar indicator is never shown during scrolling.
     */
    protected boolean hasTabIndicator() {
        return true;
    }

    /**
     * Passes the post mode chosen in bindPostNumInfo and the discussion id to the compose screen.
     */
    private void openNewPost() {
        Intent newPostIntent = new Intent(this, CommunityNewPostAndReplyActivity.class);
        newPostIntent.putExtra("extra_from", sourceType);
        newPostIntent.putExtra("extra_id", postNumInfo.getId());
        startActivity(newPostIntent);
    }

    // 初始化界面
    private void initViews() {
        setContentView(R.layout.activity_community_normal_feed);
        scrollView = (ComputeScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollListener(this);

        discussIcon = (RecyclingImageView) findViewById(R.id.discuss_icon);
        discussTitle = (TextView) findViewById(R.id.discuss_title);
        discussPostNum = (TextView) findViewById(R.id.discuss_post_num);
        postBtn = (LinearLayout) findViewById(R.id.post_btn);
        postBtn.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager_list);
        cover = findViewById(R.id.cover);

        titleBackground = findViewById(R.id.title_backgroud);
        barPostBtn = (ImageView) findViewById(R.id.bar_post_btn);
        barPostBtn.setOnClickListener(this);
        titleBackground.setOnClickListener(this);

        // The bar post button stays visible but unclickable until handleScroll fully reveals the
        // bar.
        barPostBtn.setClickable(false);
        barPostBtn.setVisibility(View.VISIBLE);

        titleBar = findViewById(R.id.title_bar);
        barTitle = (TextView) findViewById(R.id.community_bar_title);
        backArrow = (ImageView) findViewById(R.id.back_arrow);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // postNumInfo must already be set here; onCreate reads it from the intent before calling
        // initViews.
        discussPostNum.setText(getString(R.string.posts, postNumInfo.getPostNum()));
        listIndicator = (TabPageIndicatorView) findViewById(R.id.list_indicator);
        barIndicator = (TabPageIndicatorView) findViewById(R.id.bar_indicator);
        // Both indicators are given this activity as their page-change listener.
        barIndicator.setOnPageChangeListener(this);
        listIndicator.setOnPageChangeListener(this);

        pagerAdapter = new FeedPagerAdapter(
                e(), getResources()
                .getStringArray(R.array.feed_indicator_title),
                getIntent().getExtras());

        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        scrollView.requestDisallowInterceptTouchEvent(false);
        barIndicator.setViewPager(viewPager);
        listIndicator.setViewPager(viewPager);

        // Starts in the collapsed state: bar views hidden and the list indicator driving the
        // pager.
        updateTitleVisibility();
    }

    /**
     * Returns the header to its unscrolled state and releases the scroll view's touch
     * interception.
     */
    private void updateTitleVisibility() {
        // setAlpha exists only from API level 11, so older devices hide the views instead of
        // fading them.
        if (Build.VERSION.SDK_INT > 10) {
            titleBackground.setAlpha(0);
            barPostBtn.setAlpha(0);
            barTitle.setAlpha(0);
        } else {
            titleBackground.setVisibility(View.GONE);
            barPostBtn.setVisibility(View.GONE);
            barTitle.setVisibility(View.GONE);
        }
        barPostBtn.setClickable(false);

        if (scrollView.isIntercepted()) {
            scrollView.setIntercepted(false);
        }

        if (hasTabIndicator()) {
            barIndicator.setVisibility(View.GONE);
            attachIndicator(listIndicator);
        }
    }

    /**
     * Only one indicator at a time receives the pager's page changes; the newly attached one is
     * synced to currentPage so its tab matches the shown page.
     */
    private void attachIndicator(TabPageIndicatorView indicator) {
        viewPager.setOnPageChangeListener(indicator);
        indicator.setCurrentItem(currentPage);
    }

    protected void initData() {
    }

    /**
     * This helper and resumeFragment both do nothing when the adapter or fragment is missing, or
     * when the fragment is not a CommunityFeedFragment.
     */
    private void pauseFragment(int position) {
        if (pagerAdapter == null) {
            return;
        }

        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment != null) {
            if (fragment instanceof CommunityFeedFragment) {
                CommunityFeedFragment communityFragment = (CommunityFeedFragment) fragment;
                communityFragment.setPaused(true);
            }
        }
    }

    protected void resumeFragment(int position) {
        if (pagerAdapter == null) {
            return;
        }

        Fragment fragment = pagerAdapter.getFragment(position);
        if (fragment != null) {
            if (fragment instanceof CommunityFeedFragment) {
                CommunityFeedFragment communityFragment = (CommunityFeedFragment) fragment;
                communityFragment.resume();
            }
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Both post buttons share one path: a login check first, then a post-permission check on
        // postNumInfo, which may be null.
        switch (v.getId()) {
            case R.id.post_btn:
            case R.id.bar_post_btn:
                if (UserManager.getInstance().isLogin()) {
                    if (postNumInfo != null && postNumInfo.canPost()) {
                        openNewPost();
                    } else {
                        Logger.debug(TAG, "show no permission dialog");
                        showNoPermissionDialog();
                    }
                } else {
                    showLoginDialog();
                }
                break;
        }
    }

    /**
     * The fade runs over the cover height minus the title bar height. With a cover of 600 and a
     * bar of 100, top 250 gives ratio 0.5 and half-opaque bar views; top 600 gives 1.2, which
     * fully shows the bar and makes its post button clickable.
     */
    private void handleScroll(int top) {

        lastScrollY = top;
        int totalScrollDist = cover.getHeight() - titleBar.getHeight();
        if (top > 0) {

            // Any positive offset makes the scroll view intercept touches and disables the
            // fragment's own scrolling, so the page scrolls as a whole.
            if (!scrollView.isIntercepted()) {
                scrollView.setIntercepted(true);
            }

            float ratio = top * 1.0f / (totalScrollDist);
            if (ratio > 1) {
                if (Build.VERSION.SDK_INT > 10) {
                    titleBackground.setAlpha(1f);
                    barPostBtn.setAlpha(1f);
                    barTitle.setAlpha(1f);
                } else {
                    titleBackground.setVisibility(View.VISIBLE);
                    barPostBtn.setVisibility(View.VISIBLE);
                    barTitle.setVisibility(View.VISIBLE);
                }
                barPostBtn.setClickable(true);
                // Past the header, the bar indicator takes over the pager from the list indicator.
                if (hasTabIndicator()) {
                    barIndicator.setVisibility(View.VISIBLE);
                    attachIndicator(barIndicator);
                }

                // Now, reaches the bottom!
                if (isReachedBottom(top)) {
                    // Once the pager's bottom is on screen, the current fragment is resumed.
                    resumeFragment(currentPage);
                }

            } else {

                // Within the fade range, the list indicator stays attached and the bar post button
                // stays unclickable.
                if (hasTabIndicator()) {
                    if (barIndicator.isShown()) {
                        barIndicator.setVisibility(View.GONE);
                    }
                }

                attachIndicator(listIndicator);
                barPostBtn.setClickable(false);

                if (Build.VERSION.SDK_INT > 10) {
                    titleBackground.setAlpha(ratio);
                    barPostBtn.setAlpha(ratio);
                    barTitle.setAlpha(ratio);
                }
            }

            getCurrentFragment().setScrollEnabled(false);
        } else {
            // At the top, the fragment scrolls itself again and the header resets.
            getCurrentFragment().setScrollEnabled(true);

            updateTitleVisibility();
        }
    }

    /**
     * True when endIndex plus the scroll offset reaches the pager's bottom plus the extra offset.
     * With endIndex 1920, offset 120 and pager bottom 2500, top 700 gives 2620 >= 2620, but top
     * 600 gives 2520, which falls short.
     */
    private boolean isReachedBottom(int top) {
        if (extraOffset == 0) {
            extraOffset = computeExtraOffset();
        }

        return (AppConfig.endIndex + top) >= (extraOffset + viewPager
                .getBottom());
    }

    /**
     * Null input leaves the header views and the FROM_COMMON mode set in onCreate unchanged.
     */
    protected void bindPostNumInfo(SinglePostNumInfo numInfo) {
        if (numInfo != null) {
            discussIcon.a(numInfo.getCover(), getDefaultCover());
            discussTitle.setText(numInfo.getTitle());
            barTitle.setText(numInfo.getTitle());

            sourceType = numInfo.isFromPictures() ? NewPostMode.FROM_PICTURES
                    : NewPostMode.FROM_COMMON;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarMode(0);
        sourceType = NewPostMode.FROM_COMMON;

        postNumInfo = getIntent().getParcelableExtra("extra_post_info");

        // Views are built before bindPostNumInfo fills them.
        initViews();
        initData();
        bindPostNumInfo(postNumInfo);
        loadData();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.androidstore.listview.notify");
        filter.addAction("com.baidu.androidstore.like.notify");

        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public void onSuccess(int taskId) {
        // do nothing for now
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        // do nothing for now

    }

    // Page scrolled callback
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing for now
    }

    // Page selected callback
    @Override
    public void onPageSelected(int pos) {
        // Marks the selected page's fragment paused and returns the outer scroll to the top.
        this.currentPage = pos;
        pauseFragment(pos);
        scrollView.smoothScrollTo(0, 0);
    }

    // Page scroll state callback
    @Override
    public void onPageScrollStateChanged(int state) {
        // do nothing for now
    }

    /**
     * Casts without a check, so the adapter's fragment at currentPage must be a
     * CommunityFeedFragment.
     */
    public CommunityFeedFragment getCurrentFragment() {
        return (CommunityFeedFragment) pagerAdapter.getFragment(currentPage);
    }

    @Override
    public void onScrollChanged(int y) {
        if (y != lastScrollY) {
            handleScroll(y);
        }
    }


    @Override
    protected void onReceive(Context context, Intent intent) {
        // The base class handles the broadcast first. A new-post action then adds the post to the
        // current page's feed, unless that fragment reports it is still posting.
        super.onReceive(context, intent);

        String action = intent.getAction();

        if (!TextUtils.isEmpty(action)) {
            if (action.equalsIgnoreCase("com.baidu.androidstore.newpost")) {

                SingleFeedInfo postInfo = intent.getParcelableExtra("extra_post_info");
                if(pagerAdapter != null){
                    Fragment fragment = pagerAdapter.getFragment(currentPage);
                    if (fragment != null && fragment instanceof CommunityFeedFragment) {
                        CommunityFeedFragment communityFragment = (CommunityFeedFragment) fragment;
                        if (!communityFragment.isPosting()) {
                            communityFragment.addNewFeed(postInfo);
                        }
                    }
                }
            }
        }
    }
}
