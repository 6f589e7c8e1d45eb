/*
 * Shows a paged list of a category's apps. It loads either a tag-list request or an app-list
 * request, depending on tabId and orderBy. Both paths share pageCache: null means no page has been
 * loaded, the first request may read and write the cache, and later pages skip it. Results are
 * appended to a synchronized list, with a map from each app's key to its row. Progress and state
 * callbacks use that map to update a single row. Scrolling to the end asks for the next page.
 * onDestroy cancels pending tasks and drops the data.
 */
package com.baidu.androidstore.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.AppListTask;
import com.baidu.androidstore.request.AppOperationListRequest;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.adapter.BaseAppListAdapter;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAppsFragment extends BaseAppFragment implements
		AdapterView.OnItemClickListener, CacheTaskCallback, OnRefreshListener {

	/**
	 * These ids tell the two callbacks apart in handleLoaded. Any id other than appsTaskId is
	 * treated as the tag-list request.
	 */
	private final int appsTaskId = 1001;
	private final int tagListTaskId = 1002;

	private ScrollLoadMoreStatisListView listView;
	private AppListTask categoryTask;
	private AppOperationListRequest tagListTask;
	private HttpTaskManager taskManager;
	/**
	 * Replaced by the paging returned with each result. It is null again after onDestroy, so a new
	 * load starts from page 0.
	 */
	private PagingConfig pageCache = null;

	/**
	 * Keys come from buildPackageKey. onProgress and onAppStateChanged look up the packageName
	 * they receive, so a row is found only when the two strings match.
	 */
	private Map<String, Integer> appIndexMap;
	private List<AppInfoOv> appList;

	private int orderBy;
	private int cateId;

	private void loadApps() {
		categoryTask = new AppListTask(context);
		categoryTask.setType(tabId);
		categoryTask.setCateFromType(cateId);
		categoryTask.setTab(tabTwoId);
		// The tab first takes tabTwoId and then becomes 3 when a category is set. For example,
		// cateId 5 sends tab 3.
		if (cateId != -1) {
			categoryTask.setTab(3);
		}
		categoryTask.setOrder(orderBy);
		categoryTask.setListener(this);
		categoryTask.setHandler(new Handler());
		categoryTask.setTaskId(appsTaskId);

		// Later pages never touch the cache. The first page uses 10 rows and uses the cache only
		// when cateId is 0.
		if (pageCache != null) {
			categoryTask.setReadCache(false);
			categoryTask.setWriteCache(false);
		} else {
			pageCache = new PagingConfig(0, 10, true);
			if (cateId == 0) {
				categoryTask.setWriteCache(true);
				categoryTask.setReadCache(true);
			}
		}
		categoryTask.setPaging(pageCache);
		ObtainDataUtils.addPrevPageReferer(context, categoryTask);
		taskManager.execute(categoryTask);
	}

	private void loadTagList() {
		tagListTask = new AppOperationListRequest(context);
		tagListTask.setListId(cateId);
		tagListTask.setSubLimit(10);
		tagListTask.setParentId(0);
		tagListTask.setShowHeader(true);
		tagListTask.setHandler(new Handler());
		tagListTask.setListener(this);
		tagListTask.setTaskId(tagListTaskId);

		if (pageCache != null) {
			tagListTask.setReadCache(false);
			tagListTask.setWriteCache(false);
			// When pageCache was left by an earlier load, the page size is forced back to 11
			// before it is reused.
			pageCache.setPageSize(11);
		} else {
			pageCache = new PagingConfig(0, 11, true);
			tagListTask.setWriteCache(true);
			tagListTask.setReadCache(true);
		}

		tagListTask.setPosInfo(pageCache);

		ObtainDataUtils.addPrevPageReferer(context, tagListTask);

		taskManager.execute(tagListTask);
	}

	private void initViews(View layout) {
		listView = (ScrollLoadMoreStatisListView) layout
				.findViewById(R.id.lv_apps_hot_free);
		final View emptyView = layout.findViewById(R.id.ll_empty);
		initEmptyView(emptyView);
		listView.setEmptyView(emptyView);

		// The wrappers guard single calls. The loops in handleLoaded and the index checks are not
		// atomic across calls.
		appIndexMap = Collections.synchronizedMap(new HashMap<String, Integer>());
		appList = Collections.synchronizedList(new ArrayList<AppInfoOv>());
		adapter = new BaseAppListAdapter(context, appList, 1, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setStatEnable(true);
		// With no category, load-more is turned on and the first page loads whenever canRefresh
		// allows. With a category, load-more is turned off, and the first load happens only when
		// orderBy is 1.
		if (cateId == -1) {
			listView.setLoadMoreListener(this, true);
			if (canRefresh()) {
				loadData();
			}
		} else {
			listView.setLoadMoreListener(this, false);
			if (orderBy == 1 && canRefresh()) {
				loadData();
			}
		}
	}

	public CategoryAppsFragment() {
		pageCache = null;
	}

	private void readArguments() {
		Bundle bundle;
		if ((bundle = getArguments()) != null) {
			// A missing key reads as -1. Without any arguments, both fields keep their int default
			// of 0.
			orderBy = bundle.getInt("order_by", -1);
			cateId = bundle.getInt("cate_id", -1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			readArguments();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isTagListMode() {
		// For example, tabId 1003 or orderBy -1 gives the tag-list request, and anything else
		// gives the app-list request.
		if ((tabId == 1003) || orderBy == -1)
			return true;
		return false;
	}

	@Override
	public void loadData() {

		if (context == null) {
			return;
		}

		// The full loading view appears only while no rows exist. Later pages load behind the rows
		// already shown.
		if (appList != null && appList.size() == 0) {
			showLoading();
		}

		// taskManager is set only here, so onDestroy cancels tasks only if a load has been
		// started.
		taskManager = HttpTaskManager.getInstance();

		if (isTagListMode()) {
			loadTagList();
		} else {
			loadApps();
		}
	}

	@Override
	public void onBackExhausted() {

		// A null pageCache means nothing has loaded yet, so a load is tried. Otherwise the list is
		// marked as ended (state 2) once the last page says there is no more.
		if (pageCache == null || pageCache.isHasMore()) {
			loadData();
		} else {
			listView.setLoadState(2);
		}
	}

	@Override
	public void onPageStart() {
		super.onPageStart();
		if (isRefreshing()) {
			loadData();
		}
	}

	private void handleLoaded(int id) {

		List<AppInfoOv> apps = null;

		if (appIndexMap != null && appList != null) {

			if (id == appsTaskId) {

				PageInfo info = new PageInfo();
				info.setName("category-taglist-apps");
				info.setTitle(categoryTask.getUrl());
				// The page is reported with the request URL as its title before the rows are
				// processed.
				onAppSelected(info);

				apps = categoryTask.getApps();
				pageCache = categoryTask.getPaging();


				// Only the first page reads the cache. Its result replaces all rows and index
				// entries, while later pages append.
				if (categoryTask.isReadCache()) {
					appIndexMap.clear();
					appList.clear();
				}
			} else {

				PageInfo info = new PageInfo();
				info.setName("category-taglist-apps");
				info.setTitle(tagListTask.getUrl());
				onAppSelected(info);

				apps = tagListTask.getApps();
				pageCache = tagListTask.getPosInfo();

				if (tagListTask.isReadCache()) {
					appIndexMap.clear();
					appList.clear();
				}
			}
		}

		// A missing or empty result keeps earlier rows visible and marks the end of the list.
		if (apps == null || apps.isEmpty()) {
			setEmptyState(appList != null && appList.size() > 0);
			listView.setLoadState(2);
			return;
		}

		setEmptyState(true);

		int count = apps.size();
		for (int i = 0; i < count; i++) {
			AppInfoOv app = apps.get(i);
			final int versionCode = app.getVersionCode();
			final String packageName = app.getPackageName();
			// Rows with no package name or a negative version code are dropped entirely. They get
			// no index entry and no list entry.
			if (TextUtils.isEmpty(packageName) || versionCode < 0) {
				continue;
			}
			final String key = AppManagerUtils.buildPackageKey(packageName, versionCode);
			if (appIndexMap != null && !TextUtils.isEmpty(key)) {
				// The index is recorded before the add, so it equals the new row's position. For
				// example, with 10 rows already present, this app maps to 10.
				appIndexMap.put(key, appList.size());
			}
			appList.add(app);
		}

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		listView.setLoadState(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View layout = inflater.inflate(R.layout.fragment_hot_free,
				container, false);
		initViews(layout);
		return layout;
	}

	@Override
	public void onProgress(String packageName, int progress) {
		if (appIndexMap != null && appIndexMap.containsKey(packageName)) {
			final int index = appIndexMap.get(packageName);
			// An index outside the current list is ignored, which protects against a map entry
			// left over after the list changed.
			if (index < 0 || index >= appList.size()) {
				return;
			}
			final AppInfoOv app = appList.get(index);
			app.setProgress(progress);
			if (adapter != null) {
				adapter.updateDownloadProgress(listView, app, index);
			}
		}
	}

	@Override
	public void onAppStateChanged(String packageName, AppState state) {
		if (appIndexMap != null && appIndexMap.containsKey(packageName)) {
			final int index = appIndexMap.get(packageName);
			if (index < 0 || index >= appList.size()) {
				return;
			}
			final AppInfoOv app = appList.get(index);
			app.setState(state);
			// A state change refreshes the app's update info and redraws the whole list. Progress
			// redraws only its own row.
			ObtainDataUtils.fillUpdateInfo(context, packageName, app);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCacheSuccess(int id) {
		handleLoaded(id);
	}

	@Override
	public int getContentType() {

		// For example, cateId 4 and orderBy 1 give 196608 + normalizeId(41).
		if (tabTwoId == 3)
			return 196608
					+ StatsId.normalizeId(cateId * 10 + orderBy);
		else
			return super.getContentType();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		if (listView != null && context != null) {
			// This uses the same cateId * 10 + orderBy value as getContentType, with a different
			// base, for the scroll statistics reported on pause.
			int statId = 69291000
					+ StatsId.normalizeId(cateId * 10 + orderBy);
			listView.reportStats(context, statId);
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The superclass handles the install click first. An ignored app is then recorded only
		// when Google Play is installed.
		super.onClick(v);

		if (ObtainDataUtils.isGooglePlayInstalled(context)) {
			if (v.getTag() != null) {
				AppInfoOv app = (AppInfoOv) v.getTag();
				if (app.isIgnored()) {
					ActionDataManager.setString(context,
							68131196,
							app.getPackageName());
				}
			}
		}
	}

	@Override
	public void onFailed(int id, int error) {
		// After a failure, the empty view shows only when there are no rows to keep. The list is
		// then marked as failed (state 1).
		if (appList == null || appList.size() <= 0) {
			setEmptyState(false);
		} else {
			setEmptyState(true);
		}
		listView.setLoadState(1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter, which also counts the footer and header
		// views the ListView wraps around it.
		AppInfoOv app = (AppInfoOv) parent.getAdapter().getItem(position);
		if (app != null) {
			// The handler sees every click. An ignored app then opens in Google Play when it is
			// installed, and every other app opens its detail page.
			installHandler.handleItemDetailClick(this, view, app, position);
			if (ObtainDataUtils.isGooglePlayInstalled(context)
					&& app.isIgnored()) {
				ActionDataManager.setString(context,
						68131191,
						app.getPackageName());
				ActionDataManager.setString(context,
						68131196,
						app.getPackageName());
				IntentLauncher.openGooglePlay(app.getSummary(), context);
			} else {
				// The detail page gets source 9 and the category/order value as a string. For
				// example, cateId 4 and orderBy 1 give "41".
				AppDetailActivity.start(context, app.getDocId(),
						app.getPackageName(), 9,
						String.valueOf(cateId * 10 + orderBy), position);
			}
		}
	}

	@Override
	public void onSuccess(int id) {
		handleLoaded(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Tasks are cancelled and the data dropped after the superclass teardown. Null lists then
		// make any later callback skip row updates.
		pageCache = null;

		if (taskManager != null && categoryTask != null) {
			taskManager.cancelTask(categoryTask);
			categoryTask = null;
		}

		if (taskManager != null && tagListTask != null) {
			taskManager.cancelTask(tagListTask);
			tagListTask = null;
		}

		if (appList != null) {
			appList.clear();
			appList = null;
		}

		if (appIndexMap != null) {
			appIndexMap.clear();
			appIndexMap = null;
		}
	}

}
