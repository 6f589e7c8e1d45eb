/*
 * Fragment for one tab of a strategy page. It turns strategy overview objects into card models,
 * shows them in a card list and pages in more cards from the server. newInstance may preload
 * cards; if it does not, initViews calls loadData, whose request calls back into onShow to append
 * cards and set the load state. The load-more listener asks for the next page while the paging
 * config reports more. Each prepared card goes to a counting batcher whose callbacks log view
 * statistics, and page start and page end log the time spent on the page.
 */
package com.baidu.androidstore.content.gamestrategy.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.datasource.CardFactory;
import com.baidu.androidstore.cards.core.datasource.CardListAdapter;
import com.baidu.androidstore.cards.core.datasource.CardPreparedListener;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.content.gamestrategy.batch.Collector;
import com.baidu.androidstore.content.gamestrategy.batch.CountListener;
import com.baidu.androidstore.content.gamestrategy.batch.CountingBatcher;
import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;
import com.baidu.androidstore.content.gamestrategy.request.StrategyCardsRequest;
import com.baidu.androidstore.content.gamestrategy.ui.card.StrategyCardModel;
import com.baidu.androidstore.content.gamestrategy.ui.touch.ListTouchChecker;
import com.baidu.androidstore.content.gamestrategy.ui.widget.StrategyListView;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.OnRefreshListener;

import java.util.List;

public class GameStrategyListFragment extends BaseScrollableFragment implements View.OnClickListener {
	private View rootView;
	StrategyListView listView;
	ImageButton scrollToTopButton;

	private CardFactory cardManager = new CardFactory();
	CardListAdapter cardAdapter;
	private ListTouchChecker touchChecker = new ListTouchChecker();
	private StrategyCardsRequest request;
	PagingConfig pagingConfig = new PagingConfig();

	String strategyName;
	String strategyTabId;
	private String strategyTabName;
	/**
	 * Created lazily by onPageStart or onCreateView, whichever runs first. The prepare listener
	 * and onStop both read it.
	 */
	volatile Collector<StrategyBaseCardOv> cardLoader;

	private TaskCallback taskCallback = new TaskCallback() {
		@Override
		public void onFailed(int errorCode, int what) {
			// Uses the same state 1 that onShow sets for an empty result that still has a paging
			// config.
			listView.setLoadState(1);
		}

		@Override
		public void onSuccess(int what) {
			onShow();
		}
	};
	private OnRefreshListener loadMoreListener = new OnRefreshListener() {
		@Override
		public void onBackExhausted() {
			// Called when the list runs out of loaded content. If the paging config reports no
			// more pages, the list shows state 2 and no request is made.
			if (pagingConfig.isHasMore()) {
				loadData();
			} else {
				listView.setLoadState(2);
			}
		}
	};
	private CardPreparedListener cardEventListener = new CardPreparedListener() {
		@Override
		public void onCardPrepared(CardModel card) {
			if (card instanceof StrategyCardModel) {
				// cardLoader already exists here, because onCreateView creates it before initViews
				// builds the adapter that fires this listener.
				cardLoader.add(((StrategyCardModel) card).overview);
			}
		}
	};
	private CountListener<StrategyBaseCardOv> cardLoadListener = new CountListener<StrategyBaseCardOv>() {
		@Override
		public void onTotal(int count) {
			// The count follows the tab id with no separator. For example, name "A", tab "7" and
			// count 12 give "A_712".
			ActionDataManager.setString(context, 68131368, "" + strategyName + "_" + strategyTabId + count);
		}

		@Override
		public void onItem(StrategyBaseCardOv ov, int position) {
			if (ov != null) {
				// Logs name, accessory id and display position, for example "A_99_3".
				ActionDataManager.setString(getContext(), 68131394, strategyName + "_" + ov.getAccessoryIdValue() + "_" + position);
			}
		}
	};

	/**
	 * Trims and lower-cases a non-empty tab name and sets the fields directly. The index goes
	 * through the arguments so BaseScrollableFragment.onCreate can read it. Preloaded cards are
	 * bound at once, which lets initViews skip the first request.
	 */
	public static BaseFragment newInstance(String strategyName, String tabName, String tabId, List<StrategyBaseCardOv> cards, int index) {
		if (!TextUtils.isEmpty(tabName)) {
			tabName = tabName.trim().toLowerCase();
		}
		GameStrategyListFragment fragment = new GameStrategyListFragment();
		fragment.strategyName = strategyName;
		fragment.strategyTabName = tabName;
		fragment.strategyTabId = tabId;
		Bundle args = new Bundle();
		args.putInt("BaseFragment.BUNDLE_FRAGMENT_INDEX", index);
		fragment.setArguments(args);

		fragment.addCards(cards);
		return fragment;
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		if (cardLoader == null) {
			cardLoader = new CountingBatcher<StrategyBaseCardOv>(cardLoadListener);
		}
		// onPageEnd subtracts this value to log the time spent on the page, in milliseconds.
		startTime = System.currentTimeMillis();

		ActionDataManager.setString(getContext(), 68131359, strategyName + "_" + strategyTabId);
	}

	// 统计攻略列表页停留时长
	private long startTime;

	@Override
	public void onPageEnd() {
		super.onPageEnd();
		ActionDataManager.setString(context, 68131369, strategyName + "_" + strategyTabId + "_" + (System.currentTimeMillis() - startTime));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (cardLoader == null) {
			cardLoader = new CountingBatcher<StrategyBaseCardOv>(cardLoadListener);
		}
		// Inflated with no parent and returned for the framework to attach.
		rootView = inflater.inflate(R.layout.fragment_strategy_tab_list, null);
		initViews(rootView);
		return rootView;
	}

	/**
	 * Handles a finished request. An empty result sets state 1 when the request has a paging
	 * config and 2 when it does not. A non-empty result appends the cards, then sets state 0 when
	 * a paging config exists and 2 otherwise.
	 */
	final void onShow() {
		if (request == null) {
			// Nothing has been requested yet, so there is no result to show.
			return;
		}
		List<StrategyBaseCardOv> cards = request.getCards();
		if (cards == null || cards.isEmpty()) {
			int status = request.hasPosConfig() ? 1 : 2;
			listView.setLoadState(status);
		} else {
			addCards(cards);
			listView.setLoadState(request.hasPosConfig() ? 0 : 2);
			cardManager.clearCards();
		}
	}

	private void initViews(View view) {
		listView = (StrategyListView) view.findViewById(R.id.listview);
		cardAdapter = new CardListAdapter(getActivity(), listView);
		cardAdapter.setPreloadEnabled(true);
		cardAdapter.setScrollListener(scrollListener);
		cardAdapter.setPreloadListener(cardEventListener);
		cardAdapter.setDataSource(cardManager);
		listView.setAdapter(cardAdapter);
		listView.setScrollAndLoadListeners(cardAdapter, loadMoreListener, false);
		listView.setDividerHeight(UiUtils2.dpToPx(5.0F));
		listView.setStatEnable(true);
		scrollToTopButton = (ImageButton) view.findViewById(R.id.btn_scroll_to_top);
		scrollToTopButton.setOnClickListener(this);

		// Preloaded cards stand in for the first page. For example, 20 preloaded cards set the
		// manual position to 20 and mark hasMore, so reaching the end triggers loadData instead of
		// stopping.
		if (cardManager.getCount() > 0) {
			pagingConfig.setPageSize(15);
			pagingConfig.setManualPos(cardManager.getCount()); // 设置上一个接口返回的最后一个位置pos
			pagingConfig.setHasMore(true);
		} else {
			loadData();
		}

	}

	@Override
	protected void loadData() {
		if (request != null) {
			pagingConfig = request.getPosConfig();
		}

		request = new StrategyCardsRequest(getContext(), strategyTabId, strategyTabName);
		request.setListener(taskCallback);
		// new Handler() binds to the looper of the calling thread.
		request.setHandler(new Handler());

		request.setPosConfig(pagingConfig); // 更新下一次config
		getObserver().add(request);
		HttpTaskManager.getInstance().execute(request);
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollToTopButton != null) {
				// The button appears once the first visible row index reaches 2 and hides again
				// above that.
				if (firstVisibleItem >= 2) {
					scrollToTopButton.setVisibility(View.VISIBLE);
				} else {
					scrollToTopButton.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	public boolean intercept(MotionEvent ev) {
		// The checker decides, using the current list view, whether the touch is passed on.
		return touchChecker.shouldPassTouch(ev, listView);
	}

	public void addCards(List<StrategyBaseCardOv> ovList) {
		// Null or empty input does nothing, and overviews for which the registry returns no model
		// are skipped.
		if (ovList != null && !ovList.isEmpty()) {
			CardRegistry registry = CardRegistry.getInstance();
			for (StrategyBaseCardOv ov : ovList) {
				CardModel card = registry.bindModel(ov);
				if (null != card) {
					cardManager.addCard(card, false);
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (cardLoader != null) {
			// Flushed on every stop, not only when the page ends.
			cardLoader.flush();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_scroll_to_top) {
			if (listView != null) {
				listView.setSelection(0);
				// The 200 ms delay gives the jump to row 0 time to take effect before the visible
				// items are refreshed.
				UiUtils2.getMainHandler().postDelayed(new Runnable() {
					public void run() {
						cardAdapter.refreshVisibleItems();
					}
				}, 200L);
				EventBusFactory.post("strategytab_ui_event", 1);
			}
		}
	}
}
