/*
 * Runs the search screen, where a main panel and a result page share one container and a
 * prediction panel sits in a second one, with visibility switched between the two. User actions
 * arrive through onItemAction and onWordSelected, and most become events on the "search_normal"
 * bus. The onEventMainThread handlers receive those events to show predictions, results or the
 * main panel. The subscription is made in onCreate and removed, with the bus, in onDestroy. The
 * back key first steps back from results or predictions before leaving.
 */
package com.baidu.androidstore.appsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appsearch.event.EmptyKeyword;
import com.baidu.androidstore.appsearch.event.EventBusFactory;
import com.baidu.androidstore.appsearch.event.SearchCode;
import com.baidu.androidstore.appsearch.event.SearchKeyword;
import com.baidu.androidstore.appsearch.event.SearchTextItem;
import com.baidu.androidstore.appsearch.helper.SuggestionListener;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.MainActivity;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiHandler;

import org.greenrobot.eventbus.Subscribe;

/**
 * 搜索主页<br>
 * 包括搜索联想和搜索结果集
 * 
 */
@SuppressLint("HandlerLeak")
public class SearchActivity extends BaseAppActivity implements
		SuggestionListener {
	private View searchView;
	private View predictionView;
	private FragmentManager fragmentManager;
	private SearchMainFragment mainFragment;
	private PredictionFragment predictionFragment;
	private SearchResultFragment resultFragment;

	private String initWord;

	private void showSearchResult(String keywords, int type) {
		if (resultFragment == null) {
			resultFragment = new SearchResultFragment();
		}
		resultFragment.setSearchType(type);
		// The result fragment goes on the back stack only when none is shown, so repeated searches
		// reuse one entry and one back press returns to the main panel.
		if (fragmentManager.findFragmentByTag("result") == null) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragment_search_container, resultFragment, "result");
			ft.addToBackStack(null);
			ft.commit();
		}
		setSearchText(keywords); // 搜索到页面还原文本框
		hideKeyboard();
		searchView.setVisibility(View.VISIBLE);
		predictionView.setVisibility(View.GONE);
		// Type 3 is the only case that passes true to postSearch.
		resultFragment.postSearch(keywords, type == 3);
	}

	private void setLoadingVisible(boolean show) {
		PageInfo info = new PageInfo();
		info.setName("search");
		String title = "local://search";
		title += "?sid=" + hashCode() + "&isHint=" + show;
		info.setTitle(title);
		setPageInfo(info);
	}

	private void showPrediction(String keywords) {
		// Created and added once; later calls only switch visibility and query.
		if (predictionFragment == null) {
			predictionFragment = new PredictionFragment();
			try {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(R.id.fragment_prediction_container,
						predictionFragment, "prediction");
				ft.commit();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		searchView.setVisibility(View.GONE);
		predictionView.setVisibility(View.VISIBLE);
		if (keywords != null) {
			predictionFragment.queryPrediction(keywords.trim());
		}
	}

	private void setupMockPage() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// start sets init_word only when the word is non-empty, so initWord may stay null.
			initWord = intent.getExtras().getString("init_word");
			boolean isNotify = intent.getBooleanExtra("from_per_notify", false);
			if (isNotify) {
				ActionDataManager.putInt(this, 82331452);
			}
		}
	}

	private void initFragments() {
		Page parentPage = PagePathManager.getInstance().getPrevPage();
		if(parentPage != null){
			PageInfo info = parentPage.getInfo();
			if(info != null){
				setPageInfo(info);
			}
		}
		// Needs the layout added in onCreate; the main fragment is the first fragment in the
		// search container.
		searchView = findViewById(R.id.fragment_search_container);
		predictionView = findViewById(R.id.fragment_prediction_container);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		mainFragment = new SearchMainFragment();
		ft.add(R.id.fragment_search_container, mainFragment, "main");
		ft.commit();
	}

	private void showSearchPanel() {
		searchView.setVisibility(View.VISIBLE);
		predictionView.setVisibility(View.GONE);
		if (predictionFragment != null) {
			predictionFragment.onShow();
		}
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
	}

	private boolean handleBack() {
		try {
			// Popping the back stack leaves the result page; otherwise, a visible prediction panel
			// is closed. Returning false lets onKeyDown pass the key on, and an
			// IllegalStateException from the fragment manager also ends in false.
			if (fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.popBackStackImmediate()) {
				showSearchPanel();
				return true;
			}
			if (searchView.getVisibility() == View.GONE
					&& predictionView.getVisibility() == View.VISIBLE) {
				showSearchPanel();
				return true;
			}

		} catch (IllegalStateException e) {
		}
		return false;
	}

	private final Runnable searchTask = new Runnable() {
		@Override
		public void run() {
			EventBusFactory.post(
					"search_normal",
					new EmptyKeyword(pendingWord));
		}
	};
	String pendingWord;

	public static void start(Context context, String initWord) {
		Bundle extras = null;
		// An empty word sends no extras at all.
		if (!TextUtils.isEmpty(initWord)) {
			extras = new Bundle();
			extras.putString("init_word", initWord);
		}
		IntentLauncher.startActivityWithBundle(context, SearchActivity.class, extras);
	}

	@Override
	protected void restartActivity() {
		// intentionally empty
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(null);
		EventBusFactory.register("search_normal", this);
		// setupMockPage must run first because applyNavigationBar uses the initWord it reads.
		setupMockPage();
		applyNavigationBar(4, initWord);
		addContentView(layoutInflater.inflate(R.layout.activity_search, null));
		// initFragments looks up the containers, so it has to follow addContentView.
		initFragments();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusFactory.unregister("search_normal", this);
		EventBusFactory.removeBus("search_normal");
		mainFragment = null;
		predictionFragment = null;
		resultFragment = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the notification statistic is taken from a new intent; init_word is not read again.
		boolean isNotify = intent.getBooleanExtra("from_per_notify", false);
		if (isNotify) {
			ActionDataManager.putInt(this, 82331452);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && handleBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 搜索主页和搜索结果页的返回事件
	 */
	private boolean resetSearchFragment() {
		// The result fragment's onShow returns a type. Only 2 and 5 replace the fragment with a
		// fresh instance and run the normal back handling.
		int type = resultFragment.onShow();
		if (type == 2 || type == 5) {
			resultFragment = new SearchResultFragment();
			return handleBack();
		}
		return false;
	}

	@Subscribe
	public void onEventMainThread(SearchCode event) {
		int type = event.getCode();
		Logger.info("EventBus", "onEventMainThread SearchSimpleEvent type:"
				+ type);
		// Code 1 leaves for the main screen, 2 hides the keyboard and 3 resets the result page;
		// other codes are ignored.
		switch (type) {
		case 1:
			backToMain();
			break;
		case 2:
			hideKeyboard();
			break;
		case 3:
			resetSearchFragment();
			break;
		default:
			break;
		}
	}

	@Subscribe
	public void onEventMainThread(EmptyKeyword event) {
		Logger.info("EventBus", "onEventMainThread SearchInputEvent");
		// A blank keyword returns to the main panel; any other text shows predictions for it.
		if (event.isBlank()) {
			showSearchPanel();
		} else {
			showPrediction(event.getText());
		}
	}

	@Subscribe
	public void onEventMainThread(SearchKeyword event) {
		Logger.info("EventBus", "onEventMainThread SearchAddHistoryEvent");
		if (event.hasText()) {
			setSearchInput(event.getText());
		}
	}

	@Subscribe
	public void onEventMainThread(SearchTextItem event) {
		if (event.hasText()) {
			String keywords = event.getText();
			int end = event.getEnd();
			Logger.info("EventBus",
					"onEventMainThread SearchTextItem keyword:" + keywords);
			showSearchResult(keywords, end);
		}
	}

	@Override
	public boolean onItemAction(int action, Object tag) {
		// Creating the result fragment here gives resetSearchFragment and showSearchResult a
		// non-null instance.
		if (resultFragment == null) {
			resultFragment = new SearchResultFragment();
		}
		if (action == 1) {
			// Action 1 returns without calling the superclass.
			return resetSearchFragment();
		} else if (action == 0
				|| action == 4) {
			String keywords = (String) tag;
			if (keywords != null && !TextUtils.isEmpty(keywords.trim())) {
				setSearchInput(keywords);
				// Action 0 posts type 0 and action 4 posts type 3; null or blank keywords post
				// nothing.
				int type = action == 0 ? 0
						: 3;
				EventBusFactory.post(
						"search_normal",
						new SearchTextItem(keywords, action, type));
				setLoadingVisible(action == 4);
				ActionDataManager.putInt(this, 82331001);
				ActionDataManager.setString(this, 68131001,
						keywords);
			}
		} else if (action == 2) {
			pendingWord = (String) tag;
			// Action 2 waits 150 ms before posting, through searchTask.
			UiHandler.postDelayed(searchTask, 150);
		}
		return super.onItemAction(action, tag);
	}

	/**
	 * Adds the keyword to the search history of the main fragment.
	 */
	public void setSearchInput(String value) {
		// Does nothing before initFragments creates the main fragment or after onDestroy clears
		// it.
		if (mainFragment != null) {
			mainFragment.queryPrediction(value);
		}
	}

	/**
	 * 回到应用游戏主页
	 */
	private void backToMain() {
		MainActivity.startAtTab(this, 0);
		finish();
	}

	@Override
	public void onProgress(String packageName, int flag) {
		// ignore it in search activity
	}

	@Override
	public void onAppStateChanged(String packageName, AppState appState) {
		// ignore it in search activity
	}

	@Override
	public void onWordSelected(String word) {
		// Null and whitespace-only words are ignored. The trimmed word both updates the main
		// fragment and is posted as a search.
		if (word != null) {
			String trim = word.trim();
			if (!TextUtils.isEmpty(trim)) {
				setSearchInput(trim);
				EventBusFactory.post(
						"search_normal",
						new SearchTextItem(trim, 0, 4));
			}
		}
	}
}
