/*
 * Shows one home tab's card list. onCreateView builds a pull-to-refresh list backed by a
 * NetworkDataSource and a CardListAdapter, then loads the tab's home cards. The data source
 * reports back through the listener callbacks (home load start, page loaded, items added, card
 * created, pull loaded), and these switch the empty and loading states, enable pulling and set the
 * list's load-more state. prepareCardStat attaches a CardStatInfo to every created card and keeps
 * it in cardStats; those stats are saved and reset when the page ends or the view is destroyed.
 * Pull results and redraws are posted as small Runnables that read the fragment's package-private
 * fields.
 */
package com.baidu.androidstore.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.ads.fb.ui.FbAdFragment;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.datasource.CardLoadOptions;
import com.baidu.androidstore.cards.core.datasource.CardPreparedListener;
import com.baidu.androidstore.cards.core.datasource.CardStatInfo;
import com.baidu.androidstore.cards.core.datasource.ListDataListener;
import com.baidu.androidstore.cards.core.datasource.LoadStateListener;
import com.baidu.androidstore.cards.core.datasource.NetworkDataSource;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.plugin.PluginCardManager;
import com.baidu.androidstore.cards.plugin.PluginStateListener;
import com.baidu.androidstore.content.store.StoreReportHelper;
import com.baidu.androidstore.entrance.EntranceConfig;
import com.baidu.androidstore.entrance.OperationEntrance;
import com.baidu.androidstore.entrance.warnbar.FeedbackWarnBar;
import com.baidu.androidstore.entrance.warnbar.WarnBarManager;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.player.MediaPlayerWrapper;
import com.baidu.androidstore.settings.CacheConfigState;
import com.baidu.androidstore.settings.CacheConstants;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.statistics.performance.NetworkTrafficStat;
import com.baidu.androidstore.statistics.performance.StartupStat;
import com.baidu.androidstore.ui.HomeRefreshEvent;
import com.baidu.androidstore.ui.cards.RecommendAppData;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.baidu.androidstore.widget.WarnBar;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.pull.OnPullRefreshListener;
import com.baidu.androidstore.widget.pull.PullMode;
import com.baidu.androidstore.widget.pull.PullRefreshBase;
import com.baidu.androidstore.widget.pull.PullRefreshHeader;
import com.baidu.androidstore.widget.pull.PullToRefreshListView;
import com.baidu.androidstore.widget.pull.loading.PullViewMode;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HomeCardListFragment extends FbAdFragment implements
		PluginStateListener, ListDataListener, LoadStateListener,
		OnRefreshListener, OnPullRefreshListener {

	/**
	 * Copied as isRefresh into both the home and the pull load options.
	 */
	public boolean refreshOnLoad = false;
	public String reportSource;
	/**
	 * When empty, pulls go to the home endpoint with action=pull, and the list is set to only pull
	 * without refreshing.
	 */
	public String pullUrl;
	/**
	 * Zero keeps the layout's own background; any other value is applied to the root view in
	 * initViews. emptyBackgroundColor follows the same rule for the empty view.
	 */
	public int backgroundColor = 0;
	public int emptyBackgroundColor = 0;
	/**
	 * Only takes effect once a result with cards arrives, in onHomeItemsAdded.
	 */
	public boolean pullEnabled = false;
	/**
	 * Changes the pixel format of the whole activity window, not just this fragment's views.
	 */
	public boolean translucent = true;
	public boolean operationEntranceEnabled = false;
	/**
	 * Copied as enabled into both the home and the pull load options.
	 */
	public boolean cardEnabled = true;
	/**
	 * Receives every scroll event first, through ScrollListenerDelegate, before the scroll-to-top
	 * button is updated.
	 */
	public AbsListView.OnScrollListener externalScrollListener = null;
	/**
	 * Set by the tab adapters that reuse this fragment (store and must-have tabs); nothing here
	 * reads them.
	 */
	public boolean autoLoad = true;
	public boolean statsEnabled = true;
	public boolean hasHeader = true;
	public boolean refreshOnShow = true;
	public int scrollPosition;
	public boolean showLoading = true;
	public boolean reloadPending;
	/**
	 * Set by HorizontalTabAdapter from the home tab's JSON (pullUrl non-empty, hasDownloadRelated,
	 * themeColor, displayStyle 0); the list keeps them for the tab but draws the same either way.
	 */
	public boolean hasPullUrl;
	public boolean downloadRelated;
	public int themeColor;
	public boolean simpleStyle;

	/**
	 * Bound to the looper of the thread that constructs the fragment; runs the delayed pull
	 * messages and the plugin redraws.
	 */
	private final Handler handler = new Handler();
	private final AbsListView.OnScrollListener scrollListener;
	/**
	 * Holds every stat handed to a card. appStat and bannerStat are each shared by all cards of
	 * their types, while every other card appends its own entry, which is never removed.
	 */
	private final List<CardStatInfo> cardStats;
	private CardStatInfo appStat = new CardStatInfo(CardType.APP.name);
	private CardStatInfo bannerStat = new CardStatInfo(
			CardType.APP_WITH_BANNER.name);

	protected ScrollLoadMoreStatisListView statListView;
	PullToRefreshListView pullListView;
	CardListAdapter listAdapter;
	ImageView scrollToTopButton;

	private View rootView;
	private NetworkDataSource cardDataSource;
	private OperationEntrance operationEntrance;
	/**
	 * Holds the last UiUtils2.isSupported result; each resume compares against it to decide
	 * whether to reload.
	 */
	private boolean supported;
	boolean showScrollTop;

	/**
	 * The two shared stats go in first so that saveAllStats covers them even before any card
	 * exists.
	 */
	public HomeCardListFragment() {
		cardStats = new ArrayList<CardStatInfo>();
		cardStats.add(appStat);
		cardStats.add(bannerStat);
		scrollListener = new ScrollListenerDelegate(this);
	}

	/**
	 * When support has flipped, clears the loaded cards, redraws the now-empty list and starts a
	 * fresh home load. The new flag is stored only after that load starts.
	 */
	private void checkSupportChanged() {
		boolean f = UiUtils2.isSupported(context);
		if (supported != f) {
			if (cardDataSource != null) {
				cardDataSource.clear(false);
			}
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
			loadData();
			supported = f;
		}
	}

	/**
	 * Must run after rootView is inflated and before any load, because loadHomeCards and the
	 * callbacks use cardDataSource and statListView.
	 */
	private void initViews() {
		scrollToTopButton = (ImageButton) rootView
				.findViewById(R.id.btn_scroll_to_top);
		scrollToTopButton.setOnClickListener(this);
		pullListView = (PullToRefreshListView) rootView
				.findViewById(R.id.lv_apps);
		statListView = (ScrollLoadMoreStatisListView) pullListView
				.getRefreshableView();
		statListView.setBackgroundDrawable(null);
		PullRefreshHeader header = pullListView.getLoadingLayouts(true, true);
		header.setViewMode(PullViewMode.APPS);
		header.setPullLabel("");
		header.setRefreshingLabel(getString(R.string.card_pull_refreshing_preparing_app));
		header.setReleaseLabel("");
		// The inner list receives the pull wrapper's scroll events, so its load-more and
		// statistics tracking see every scroll.
		pullListView.setOnScrollListener(statListView);
		View view = rootView.findViewById(R.id.ll_empty);
		initEmptyView(view);
		statListView.setEmptyView(view);
		// The fragment is both the card factory passed here and the data and load-state listener,
		// so every callback below comes from this data source.
		cardDataSource = new NetworkDataSource(context, this);
		cardDataSource.setDataListener((ListDataListener) this);
		cardDataSource.setSourceListener((LoadStateListener) this);
		listAdapter = new CardListAdapter(getActivity(), statListView);
		listAdapter.setFragment(this);
		listAdapter.setPreloadEnabled(true);
		listAdapter.setDataSource(cardDataSource);
		listAdapter.setStatusHandler(installHandler);
		listAdapter.setPreloadListener(onCardPrepared(cardListener));
		statListView.setAdapter(listAdapter);
		statListView.setScrollAndLoadListeners(listAdapter, this, false);
		listAdapter.setScrollListener(scrollListener);
		// Statistics stay off until the first successful home page enables them in
		// onHomePageLoaded.
		statListView.setStatEnable(false);
		pullListView.setOnRefreshListener(this);
		// Pulling stays off until a non-empty result arrives; onHomeItemsAdded then enables it when
		// pullEnabled is set.
		pullListView.setMode(PullMode.DISABLED);
		if (TextUtils.isEmpty(pullUrl)) {
			pullListView.setOnlyPullNotRefresh(true);
		}
		WarnBar bar = (WarnBar)rootView.findViewById(R.id.feedback_bar);
		FeedbackWarnBar.show(context, bar);

		if (backgroundColor != 0) {
			rootView.setBackgroundColor(backgroundColor);
		}
		if (emptyBackgroundColor != 0) {
			View v = findView(R.id.ll_empty);
			if (v != null) {
				v.setBackgroundColor(emptyBackgroundColor);
			}
		}
		if (translucent) {
			getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		}
	}

	/**
	 * Created at most once, and only after the list has content, because it is called from
	 * onHomeItemsAdded.
	 */
	private void initOperationEntrance() {
		if (operationEntranceEnabled && operationEntrance == null) {
			EntranceConfig config = new EntranceConfig();
			config.groupName = "52998";
			config.showStatId = 82331468;
			config.clickStatId = 82331469;
			config.imageShowStatId = 82331470;
			operationEntrance = new OperationEntrance(getActivity(), this,
					rootView, config);
			operationEntrance.loadEntrance();
		}
	}

	/**
	 * Counts a visit under a stat id made of the base plus the normalized tab id, then configures
	 * and starts the home load.
	 */
	private void loadHomeCards() {
		ActionDataManager.putInt(context, 84151000
				+ StatsId.normalizeId(tabListId));
		// A URL supplied by the tab takes precedence; otherwise the home endpoint is queried with
		// group_name set to tabListId.
		if (!TextUtils.isEmpty(tabUrl)) {
			cardDataSource.setHomeUrl(tabUrl);
		} else {
			String homeUrl = UrlUtils.joinUrl(AppConfig.androidAppUrl,
					"/Home/getHomeAppInfo", new String[] {
							"group_name", String.valueOf(tabListId) });
			cardDataSource.setHomeUrl(homeUrl);
		}
		CardLoadOptions homeOptions = new CardLoadOptions();
		homeOptions.fromNetwork = true;
		homeOptions.isLocal = true;
		homeOptions.isRefresh = refreshOnLoad;
		homeOptions.enabled = cardEnabled;
		homeOptions.hasMore = true;
		// Each tab caches under its own key, e.g. tab 7 uses "app_list_cache_inter_7".
		homeOptions.label = buildCacheKey(tabListId+"");
		// Until the cache configuration has loaded, the options keep their default expiry.
		if (CacheConfigState.loaded) {
			homeOptions.expireTime = CacheConstants.appCacheMillis;
		}
		cardDataSource.setHomeOptions(homeOptions);
		cardDataSource.loadHome();
	}

	/**
	 * Unlike the home options, no hasMore, label or expiry is set. The result is always true, and
	 * onPullDownRefresh ignores it.
	 */
	private boolean loadPullCards() {
		if (!TextUtils.isEmpty(pullUrl)) {
			cardDataSource.setPullUrl(pullUrl);
		} else {
			String url = UrlUtils.joinUrl(AppConfig.androidAppUrl,
					"/Home/getHomeAppInfo", new String[] {
							"group_name",
							String.valueOf(tabListId),
							"action", "pull" });
			cardDataSource.setPullUrl(url);
		}
		CardLoadOptions pullOptions = new CardLoadOptions();
		pullOptions.fromNetwork = true;
		pullOptions.isLocal = true;
		pullOptions.isRefresh = refreshOnLoad;
		pullOptions.enabled = cardEnabled;
		cardDataSource.setPullOptions(pullOptions);
		cardDataSource.loadPull();
		return true;
	}

	/**
	 * With a network available the message is the generic pull failure text; without one it is the
	 * network failure text. Either is shown after 500 ms.
	 */
	private void showPullFailure() {
		String msg = DeviceUtils.isNetworkAvailable(context) ? getString(
				R.string.card_pull_finished_failed)
				: getString(R.string.str_network_failure);
		handler.postDelayed(new PullFailureTask(this, msg), 500L);
	}

	/**
	 * Chooses the stat a card reports into. APP and APP_RELATED cards share appStat, and
	 * APP_WITH_BANNER cards share bannerStat; the shared stats take tabListId as listId only while
	 * it is empty. Lock-screen app and wallpaper cards get a tag-filtered stat, and every other
	 * card gets its own plain stat, with subId taken from the jump serial when one exists. Each
	 * non-shared call appends to cardStats.
	 */
	private void prepareCardStat(CardModel card) {
		if (card == null) {
			return;
		}
		if (card.getCardType() == CardType.APP
				|| card.getCardType() == CardType.APP_RELATED) {
			if (TextUtils.isEmpty(appStat.listId)) {
				appStat.listId = tabListId + "";
			}
			card.setAdapter(appStat);
		} else if (card.getCardType() == CardType.APP_WITH_BANNER) {
			if (TextUtils.isEmpty(bannerStat.listId)) {
				bannerStat.listId = tabListId + "";
			}
			card.setAdapter(bannerStat);
		} else if (card.getCardType() == CardType.LS_APP
				|| card.getCardType() == CardType.LS_WP) {
			String name = (card.getCardType() == CardType.LS_APP) ? CardType.LS_APP.name
					: CardType.LS_WP.name;
			CardStatInfo stat = new FilteredCardStatInfo(this, name, card);
			if (TextUtils.isEmpty(stat.listId)) {
				stat.listId = tabListId + "";
			}
			card.setAdapter(stat);
			cardStats.add(stat);
		} else {
			CardStatInfo cs = new CardStatInfo(card.getCardType().name);
			cs.listId = tabListId + "";
			if (card.getJumpInfo() != null) {
				cs.subId = card.getJumpInfo().serial;
			}
			card.setAdapter(cs);
			cardStats.add(cs);
		}
	}

	private void showPullSuccess(int count) {
		handler.postDelayed(new PullSuccessTask(this, count), 500L);
	}

	@Override
	public void loadData() {
		loadHomeCards();
	}

	@Override
	protected String onShow() {
		return "home_list_" + tabListId;
	}

	@Override
	protected boolean checkVisibility() {
		// Visible only once the data source holds at least one card.
		return cardDataSource != null && cardDataSource.getCount() > 0;
	}

	@Override
	public void onBackExhausted() {
		loadHomeCards();
	}

	/**
	 * Reloads only when a refresh is pending. The tab id is posted on the EventBus every time.
	 */
	@Override
	public void onPageStart() {
		super.onPageStart();
		if (isRefreshing()) {
			loadData();
		}
		EventBus.getDefault().post(new HomeRefreshEvent(tabListId));
	}

	@Override
	public void onPageEnd() {
		// Flushes all card stats and releases the shared media player each time the page is left.
		super.onPageEnd();
		saveAllStats();
		MediaPlayerWrapper.releaseInstance();
	}

	public void saveAllStats() {
		for (CardStatInfo s : cardStats) {
			s.saveAndReset(getActivity());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated without a parent. supported is then captured, so the first onResume compares
		// against the state at creation.
		rootView = inflater.inflate(R.layout.fragment_card_list, null);
		initViews();
		supported = UiUtils2.isSupported(context);
		// Registered here and removed in onDestroyView.
		PluginCardManager.getInstance().addListener(this);
		if (canRefresh()) {
			loadData();
		}
		return rootView;
	}

	/**
	 * Returns the listener unchanged, so the adapter gets cardListener itself unless a subclass
	 * overrides this.
	 */
	public CardPreparedListener onCardPrepared(CardPreparedListener listener) {
		return listener;
	}

	/**
	 * Puts RecommendAppData cards into mode 1 and attaches a stat. A null card passes through
	 * untouched.
	 */
	@Override
	public CardModel onCardCreated(CardItem item, CardModel card) {
		if (card != null) {
			if (card instanceof RecommendAppData) {
				((RecommendAppData) card).setMode(1);
			}
			prepareCardStat(card);
		}
		return card;
	}

	@Override
	public void onHomeItemsAdded(int count, boolean hasMore) {
		// Decides from the data source's total count, not from the number just added, so an empty
		// page after earlier cards still leaves the list non-empty.
		if (cardDataSource.getCount() > 0) {
			setEmptyState(true);
			if (pullListView != null && pullEnabled) {
				pullListView.setMode(PullMode.PULL_FROM_START);
			}
			initOperationEntrance();

		} else {
			setEmptyState(false);
		}
	}

	@Override
	public void onPullDownRefresh(PullRefreshBase refreshView) {
		// Any pull down starts a pull load. Success or failure is reported later through
		// onPullLoaded and onItemsAdded.
		loadPullCards();
	}

	@Override
	public void onCardPosition(String cardResId, int displayPosition) {
		if (cardDataSource != null) {
			cardDataSource.onCardPosition(cardResId, displayPosition);
		}
	}

	@Override
	public void onCardApp(String packageName, AppState state) {
		if (cardDataSource != null) {
			cardDataSource.onCardApp(packageName, state);
		}
	}

	@Override
	public void onHomeLoadStart(String url, boolean isFirstPage) {
		// The loading indicator appears only when the list is empty, so a reload over existing
		// cards keeps them visible.
		startStat();
		if (cardDataSource.getCount() == 0) {
			showLoading();

		}
	}

	/**
	 * On success, list statistics are turned on and the load state is set to 0 when more pages
	 * exist, else -1. A failure shows the empty state only when no cards are held.
	 */
	@Override
	public void onHomePageLoaded(String url, boolean successful,
			List<CardItem> items, boolean hasMore) {
		if (successful) {
			statListView.setStatEnable(true);
			setStatsEnabled(false);
			onAppSelected(new PageInfo().setName("apps").setTitle(url));
			initEmptyState(cardDataSource.getCount());
			// startup statistics are only reported for the first tab
			if (tabCurrPos == 0) {
				StartupStat.reportStartup();
				NetworkTrafficStat.onFirstFragmentLoaded(handler);
			}
			if (hasMore) {
				statListView.setLoadState(0);
            } else {
				statListView.setLoadState(-1);
            }
		} else if (cardDataSource.getCount() == 0) {
			setEmptyState(false);
		}
	}

	@Override
	public void onItemsLoaded(List<CardItem> items, boolean hasMore) {
		setStatsEnabled(true);
		if (tabCurrPos == 0) {
			StartupStat.reportStartup();
		}
		if (hasMore) {
			statListView.setLoadState(0);
        } else {
			statListView.setLoadState(2);
        }
	}

	/**
	 * Rejects null cards and positions at or past the current count; e.g. with 4 cards, position 4
	 * returns false. Otherwise it attaches a stat and inserts the card through addCardAt.
	 */
	@Override
	protected boolean bindCard(CardModel card, int position) {
		if (card == null || cardDataSource == null || cardDataSource.getCount() <= position) {
			return false;
		}
		prepareCardStat(card);
		return cardDataSource.addCardAt(card, true, position);
	}

	/**
	 * Does the same as onCardCreated: sets mode 1 on RecommendAppData cards and attaches a stat,
	 * leaving null unchanged.
	 */
	@Override
	public CardModel createCardFor(CardItem item, CardModel card) {
		if (card != null) {
			if (card instanceof RecommendAppData) {
				((RecommendAppData) card).setMode(1);
			}
			prepareCardStat(card);
		}
		return card;
	}

	public String buildCacheKey(String tabId) {
		return "app_list_cache_inter_" + tabId;
	}

	@Override
	public void onItemsAdded(int count, boolean hasMore) {
		if (count > 0) {
			showPullSuccess(count);
		} else {
			showPullFailure();
		}
	}

	/**
	 * After the base handling, reports the app's package under reportSource, when that is set.
	 */
	@Override
	public void onAppInfoHide(Context context, AppInfoOv appInfo, View view) {
		super.onAppInfoHide(context, appInfo, view);
		if (!TextUtils.isEmpty(reportSource)) {
			StoreReportHelper.reportDownload(this, reportSource,
					appInfo.getPackageId());
		}
	}

	@Override
	public void onLoadStart(String url, boolean isFirstPage) {

	}

	/**
	 * On success, statistics and empty state are refreshed as for a home page, but the load state
	 * uses 2 for no more pages. Failure sets the state to 1.
	 */
	@Override
	public void onPullLoaded(String url, boolean successful,
			List<CardItem> items, boolean hasMore) {
		if (successful) {
			setStatsEnabled(false);
			onAppSelected(new PageInfo().setName("apps").setTitle(url));
			initEmptyState(cardDataSource.getCount());
			if (tabCurrPos == 0) {
				StartupStat.reportStartup();
				NetworkTrafficStat.onFirstFragmentLoaded(handler);
			}
			if (hasMore) {
				statListView.setLoadState(0);
            } else {
				statListView.setLoadState(2);
            }
		} else {

			statListView.setLoadState(1);
		}
	}

	View findView(int viewId) {
		return rootView.findViewById(viewId);
	}

	/**
	 * Same reporting as onAppInfoHide, for a dismissed app info.
	 */
	@Override
	public void onAppInfoDismiss(Context context, AppInfoOv appInfo, View view) {
		super.onAppInfoDismiss(context, appInfo, view);
		if (!TextUtils.isEmpty(reportSource)) {
			StoreReportHelper.reportDownload(this, reportSource,
					appInfo.getPackageId());
		}
	}

	@Override
	public void onPullUpRefresh(PullRefreshBase refreshView) {

	}

	/**
	 * Only failures matter here; they show the pull failure message.
	 */
	@Override
	public void onHomeLoaded(String url, boolean successful,
			List<CardItem> items, boolean hasMore) {
		if (!successful) {
			showPullFailure();
		}
	}

	/**
	 * Can only switch the list to non-empty; a count that drops to zero leaves the state alone.
	 */
	@Override
	public void onCountUpdated(int count) {
		if (cardDataSource.getCount() > 0) {
			setEmptyState(true);
		}
	}

	/**
	 * A failed load of more home pages shows the same pull failure message.
	 */
	@Override
	public void onHomeMoreLoaded(String url, boolean successful,
			List<CardItem> items, boolean hasMore) {
		if (!successful) {
			showPullFailure();
		}
	}

	public void setShowScrollTop(boolean showScrollTop) {
		this.showScrollTop = showScrollTop;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so that a change in UiUtils2.isSupported reloads the list.
		checkSupportChanged();
	}

	@Override
	public void onPluginStateChanged() {
		// Posted instead of run directly, so the redraw happens on the handler's thread whatever
		// thread reports the plugin change.
		handler.post(new NotifyDataChangedTask(this));
	}

	/**
	 * Reports and detaches the list's scroll statistics and destroys the cards before the base
	 * pause runs.
	 */
	@Override
	public void onPause() {
		if (statListView != null) {
			// subclasses report under a separate stat id
			int statId = getClass().getSimpleName().equals(
					HomeCardListFragment.class.getSimpleName()) ? 68131150
                    : 68131151;
			statListView.reportStats(context, statId);
			statListView.clearLoadMoreListener();
		}
		if (listAdapter != null) {
			listAdapter.destroyCards();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_scroll_to_top: {
                if (statListView != null) {
					// Jumps straight to the first row, then 200 ms later asks the adapter to
					// refresh the rows now visible.
					statListView.setSelection(0);
					UiUtils2.getMainHandler().postDelayed(
						new ScrollToTopTask(this), 200L);
                }
				break;
            }
        }
	}

	@Override
	public void onDestroyView() {
		pageInfo.setInfo(null);
		WarnBarManager.getInstance().removeBar(1);
		PluginCardManager.getInstance().removeListener(this);
		saveAllStats();
		super.onDestroyView();
	}
}
