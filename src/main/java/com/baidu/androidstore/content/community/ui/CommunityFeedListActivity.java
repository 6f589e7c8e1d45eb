/*
 * Shows a forum header (icon, name, post count) above a pager of feed-list fragments, all inside a
 * scroll view. As the scroll position changes, handleScroll fades in a title bar, locks
 * pull-to-refresh, and moves pager control from the in-list tab indicator to the one in the bar.
 * currentPage, lastScrollY and headerOffset are shared across these steps. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, resizes the pager when a fragment reports
 * its content height and passes like updates to the current fragment. The post buttons check login
 * and the forum's permission before opening the new-post screen.
 */
package com.baidu.androidstore.content.community.ui;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.content.community.adapter.FeedPagerAdapter;
import com.baidu.androidstore.content.community.data.SingleFeedInfo;
import com.baidu.androidstore.content.community.data.SinglePostNumInfo;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.ComputeScrollView;
import com.baidu.androidstore.widget.PositionListener;
import com.baidu.androidstore.widget.ViewPager;
import com.baidu.androidstore.widget.tab.TabPageIndicatorView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

public class CommunityFeedListActivity extends CommunityBaseActivity implements OnPageChangeListener, OnClickListener, TaskCallback, PositionListener {
	static final String TAG = CommunityFeedListActivity.class.getSimpleName();

	protected FeedPagerAdapter feedAdapter;

	private SinglePostNumInfo postInfo;

	protected TabPageIndicatorView listIndicator;

	protected TabPageIndicatorView barIndicator;

	protected ViewPager viewPager;

	private View titleBackground;

	private RecyclingImageView discussIcon;

	private TextView discussTitle;

	private TextView discussPostNum;

	/**
	 * Set to FROM_COMMON in onCreate and switched to FROM_PICTURES by bindPostInfo for picture
	 * forums; sent as "extra_from" to the new-post screen.
	 */
	private PicSourceType postSource;
	
	private LinearLayout postButton;

	private View titleBar;
	
	private ImageView barPostButton;
	
	View cover;
	
	private ImageView backArrow;

	private TextView communityBarTitle;

	/**
	 * Changed only in onPageSelected; getCurrentFragment, attachIndicator and the new-post handler
	 * all read it.
	 */
	private int currentPage;

	/**
	 * Last scroll position handled, so onPositionChanged skips repeated reports of the same value.
	 */
	private int lastScrollY;

	private ComputeScrollView scrollView;

	/**
	 * Holds the status bar height once it has been read; 0 means it has not been read yet, so each
	 * height calculation fills it on first use.
	 */
	int headerOffset;

	private void initViews() {
		setContentView(R.layout.activity_community_normal_feed);
		scrollView = (ComputeScrollView) findViewById(R.id.scrollview);
		scrollView.setOnScrollListener(this);
		discussIcon = (RecyclingImageView) findViewById(R.id.discuss_icon);
		discussTitle = (TextView) findViewById(R.id.discuss_title);
		discussPostNum = (TextView) findViewById(R.id.discuss_post_num);
		postButton = (LinearLayout) findViewById(R.id.post_btn);
		postButton.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpager_list);
		cover = findViewById(R.id.cover);
		titleBackground = findViewById(R.id.title_backgroud);
		barPostButton = (ImageView) findViewById(R.id.bar_post_btn);
		barPostButton.setOnClickListener(this);
		titleBackground.setOnClickListener(this);
		barPostButton.setClickable(false);
		barPostButton.setVisibility(View.VISIBLE);
		titleBar = findViewById(R.id.title_bar);
		communityBarTitle = (TextView) findViewById(R.id.community_bar_title);
		backArrow = (ImageView) findViewById(R.id.back_arrow);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// postInfo is read from the intent before initViews runs in onCreate; without it the post
		// count stays empty.
		if (postInfo != null)
			discussPostNum.setText(getString(R.string.posts, postInfo.getPostCount()));
		
		listIndicator = (TabPageIndicatorView) findViewById(R.id.list_indicator);
		barIndicator = (TabPageIndicatorView) findViewById(R.id.bar_indicator);
		barIndicator.setOnPageChangeListener(this);
		listIndicator.setOnPageChangeListener(this);
		Bundle options = getIntent().getExtras();
		// Gives the adapter an empty Bundle rather than null when the intent has no extras.
		if (options == null) {
			options = new Bundle();
		}
		feedAdapter = new FeedPagerAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.feed_indicator_title), options);
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(feedAdapter);
		scrollView.requestDisallowInterceptTouchEvent(false);
		// Both indicators are bound to the pager; resetTitleBar then hides the bar indicator and
		// leaves the list indicator driving page changes.
		barIndicator.setViewPager(viewPager);
		listIndicator.setViewPager(viewPager);
		resetTitleBar();
	}

	protected void registerPostReceiver() {

	}

	@Override
	protected void restartActivity() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.post_btn:
		case R.id.bar_post_btn:
			// A logged-out user goes to setupMockPage. A null postInfo counts as no permission, so
			// openNewPostPage never sees a null postInfo.
			if (UserManager.getInstance().checkLoginState()) {
				if (this.postInfo == null || !postInfo.isPostAllowed()) {
					Logger.debug(TAG, "show no permission dialog");
					showPermissionDialog();
				} else {
					openNewPostPage();
				}
			} else {
				setupMockPage();
			}
			break;
		}

	}

	private void openNewPostPage() {
		Intent intent = new Intent(this, CommunityNewPostAndReplyActivity.class);
		intent.putExtra("extra_from", postSource);
		intent.putExtra("extra_id", postInfo.getForumId());
		startActivity(intent);
	}

	/**
	 * Returns the title bar to its unscrolled state. setAlpha exists only from API 11, so newer
	 * devices fade to alpha 0, which keeps the views in layout, and older ones use GONE. The post
	 * button is also made unclickable.
	 */
	private void resetTitleBar() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			titleBackground.setAlpha(0.0f);
			barPostButton.setAlpha(0.0f);
			communityBarTitle.setAlpha(0.0f);
		} else {
			titleBackground.setVisibility(View.GONE);
			barPostButton.setVisibility(View.GONE);
			communityBarTitle.setVisibility(View.GONE);
		}
		barPostButton.setClickable(false);
		if (scrollView.isInterceptable()) {
			scrollView.setIntercepted(false);
		}
		if (hasBarIndicator()) {
			barIndicator.setVisibility(View.GONE);
			attachIndicator(listIndicator);
		}

	}

	/**
	 * The pager reports page changes to only one indicator at a time. Setting currentPage on the
	 * newly attached one keeps the selected tab when control switches.
	 */
	private void attachIndicator(TabPageIndicatorView indicatorView) {
		viewPager.setOnPageChangeListener(indicatorView);
		indicatorView.setCurrentItem(currentPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: postInfo must be loaded before initViews, and the views must exist before
		// bindPostInfo fills them.
		setNavigationMode(0);
		postSource = PicSourceType.FROM_COMMON;
		postInfo = getIntent().getParcelableExtra("extra_post_info");
		initViews();
		registerPostReceiver();
		bindPostInfo(postInfo);
		restartActivity();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baidu.androidstore.listview.notify");
		filter.addAction("com.baidu.androidstore.like.notify");
		registerReceiver(feedReceiver, filter);
	}

	protected void bindPostInfo(SinglePostNumInfo info) {
		if (info != null) {
			discussIcon.setImageUrl(info.getImageUrl(), CommunityBaseActivity.getLoadingOptions());
			discussTitle.setText(info.getForumName());
			communityBarTitle.setText(info.getForumName());
			postSource = info.isPictureForum() ? PicSourceType.FROM_PICTURES : PicSourceType.FROM_COMMON;
		}
	}

	private BroadcastReceiver feedReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (!TextUtils.isEmpty(action)) {
				if (action.equalsIgnoreCase("com.baidu.androidstore.listview.notify")) {
					// A missing extra defaults to 0, and a height of 0 or less leaves the pager
					// size unchanged.
					int height = intent.getIntExtra("extra_height", 0);
					Logger.debug(TAG, " height : " + height);
					if (height > 0) {
						ViewGroup.LayoutParams params = viewPager.getLayoutParams();
						// Example: endIndex 1920, cover 600, indicator 100 and offset 75 give a
						// visible height of 1145. A content height of 2000 sets the pager to 2000.
						// A content height of 900 stretches the pager to 1145, so it still fills
						// the rest of the view.
						if (isBelowScreen(height)) {
							params.height = height;
						} else {
							if (headerOffset == 0)
								headerOffset = getStatusBarHeight();
							params.height = AppConfig.endIndex - cover.getHeight() - listIndicator.getHeight() - headerOffset;
						}
						viewPager.setLayoutParams(params);
					}
				} else if (action.equalsIgnoreCase("com.baidu.androidstore.like.notify")) {
					SingleFeedInfo feedInfo = intent.getParcelableExtra("extra_feed_info");
					// Only the fragment on the current page gets the update.
					getCurrentFragment().updateFeed(feedInfo);
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(feedReceiver);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Marks the fragment at the new position not visible and scrolls the outer view back to
		// the top.
		currentPage = position;
		deactivateFragment(position);
		scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	private void deactivateFragment(int position) {
		if (feedAdapter != null) {
			Fragment fragment = feedAdapter.getFragment(position);
			if (fragment != null && fragment instanceof CommunityFeedListFragment) {
				((CommunityFeedListFragment) fragment).dispatchVisibility(false);
			}
		}

	}

	@Override
	protected void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (action.equalsIgnoreCase("com.baidu.androidstore.newpost")) {
				SingleFeedInfo feed = intent.getParcelableExtra("extra_post_info");
				if (feedAdapter != null) {
					Fragment fragment = feedAdapter.getFragment(currentPage);
					if (fragment != null && fragment instanceof CommunityFeedListFragment) {
						CommunityFeedListFragment listFragment = (CommunityFeedListFragment) fragment;
						if (!listFragment.checkVisibility())
							listFragment.addFeed(feed);
					}
				}
			}
		}
	}

	@Override
	public void onPositionChanged(int position) {
		if (position != lastScrollY) {
			handleScroll(position);
		}

	}

	// Fades the title bar in while the header scrolls away and moves the tab indicator into the bar.
	private void handleScroll(int diff) {
		lastScrollY = diff;
		// Distance over which the bar fades. Example: cover 600 and title bar 120 give 480. A
		// scroll of 240 gives alpha 0.5, and a scroll of 500 gives more than 1, which selects the
		// fully shown branch. If changeValue is 0, float division gives infinity for any positive
		// diff, which also takes that branch.
		int changeValue = cover.getHeight() - titleBar.getHeight();
		if (diff > 0) {
			if (!scrollView.isInterceptable()) {
				scrollView.setIntercepted(true);
			}
			float alpha = diff * 1.0f / changeValue;
			if (alpha > 1.0) {
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					titleBackground.setAlpha(1.0f);
					barPostButton.setAlpha(1.0f);
					communityBarTitle.setAlpha(1.0f);
				} else {
					titleBackground.setVisibility(View.VISIBLE);
					barPostButton.setVisibility(View.VISIBLE);
					communityBarTitle.setVisibility(View.VISIBLE);
				}

				barPostButton.setClickable(true);

				if (hasBarIndicator()) {
					barIndicator.setVisibility(View.VISIBLE);
					attachIndicator(barIndicator);
				}
				// Once the scroll reaches the pager's bottom, the current fragment is asked to
				// load more.
				if (isAtBottom(diff)) {
					activateFragment(currentPage);
				}
			} else {
				if (hasBarIndicator() && barIndicator.isShown()) {
					barIndicator.setVisibility(View.GONE);
				}
				attachIndicator(listIndicator);
				barPostButton.setClickable(false);
				// Before API 11 there is no partial fade, so the views keep their current
				// visibility until alpha passes 1 or the view is scrolled back to the top.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					titleBackground.setAlpha(alpha);
					barPostButton.setAlpha(alpha);
					communityBarTitle.setAlpha(alpha);
				}
			}
			// Pull-to-refresh works only at the top (diff of 0 or less); anywhere lower, it would
			// fight the outer scroll.
			getCurrentFragment().setPullEnabled(false);
		} else {
			getCurrentFragment().setPullEnabled(true);
			resetTitleBar();
		}

	}
	
	/**
	 * Subclasses can return false to keep the bar indicator hidden; the list indicator then always
	 * drives the pager.
	 */
	protected boolean hasBarIndicator() {
		return true;
	}

	protected void activateFragment(int position) {
		if (feedAdapter != null) {
			Fragment fragment = feedAdapter.getFragment(position);
			if (fragment != null && fragment instanceof CommunityFeedListFragment) {
				((CommunityFeedListFragment) fragment).onLoadMore();
			}
		}

	}

	@Override
	public void onSuccess(int requestType) {

	}

	@Override
	public void onFailed(int requestType, int status) {

	}

	/**
	 * Unlike the activate and deactivate helpers, this does no null or type check, so callers rely
	 * on every page being a CommunityFeedListFragment.
	 */
	public CommunityFeedListFragment getCurrentFragment() {
		return (CommunityFeedListFragment) feedAdapter.getFragment(currentPage);
	}

	/**
	 * True when the reported content is taller than the space below the header, indicator and
	 * status bar.
	 */
	private boolean isBelowScreen(int height) {
		if (headerOffset == 0)
			headerOffset = getStatusBarHeight();
		int visibleHeight = AppConfig.endIndex - cover.getHeight() - listIndicator.getHeight() - headerOffset;
		return visibleHeight < height;
	}

	/**
	 * Example: offset 75 and pager bottom 3000 give 3075; endIndex 1920 plus a scroll of 1200 is
	 * 3120, which is 3075 or more, so it returns true.
	 */
	private boolean isAtBottom(int diff) {
		if (headerOffset == 0)
			headerOffset = getStatusBarHeight();
		int topHeight = headerOffset + viewPager.getBottom();
		return AppConfig.endIndex + diff >= topHeight;
	}

}
