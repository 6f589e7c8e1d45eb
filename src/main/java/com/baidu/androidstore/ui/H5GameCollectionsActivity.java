/*
 * Shows a paged list of resource items for one collection, identified by the list id and name in
 * the start bundle. onCreate reads those extras, builds the adapter over the items list, wires the
 * load-more list view and sends the first request through restartActivity. Each request is a
 * CollectionsTask run by HttpTaskManager with callbacks on the main handler. onSuccess appends the
 * returned items and keeps the task's page info in pageParams, which later load-more requests are
 * built from. Tapping an item that has not expired jumps to the page its action names.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.model.ResourceInfo;
import com.baidu.androidstore.request.CollectionsTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.ui.adapter.GameSpecialAdapter;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.jump.PageJumper;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class H5GameCollectionsActivity extends BaseNavigationActivity implements AdapterView.OnItemClickListener,
		TaskCallback, OnRefreshListener {
	private ScrollLoadMoreListView listView;
	private GameSpecialAdapter adapter;
	private List<ResourceInfo> items;
	private HttpTaskManager taskManager;
	private CollectionsTask loader;
	/**
	 * Created by the first restartActivity call and replaced by the task's page info on each
	 * success.
	 */
	private PagingConfig pageParams;

	private String listId, listName;

	/**
	 * The bundle keys must match the ones setupMockPage reads back.
	 */
	public static void start(Context context, String serial, String name, int startBy) {
		Bundle bundle = new Bundle();
		bundle.putString("into_list_id", serial);
		bundle.putString("into_list_name", name);
		bundle.putInt("start_by_who", startBy);
		IntentLauncher.startActivityWithBundle(context, H5GameCollectionsActivity.class, bundle);
	}

	private void setupMockPage() {
		final Intent intent = getIntent();
		if (intent != null) {
			if (intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();
				listId = bundle.getString("into_list_id");
				listName = bundle.getString("into_list_name");
			}
		}
	}

	private void initData() {
		items = new ArrayList<ResourceInfo>();
		adapter = new GameSpecialAdapter(this, items);
		taskManager = HttpTaskManager.getInstance();
	}

	private void initViews() {
		initLoading(findViewById(R.id.ll_empty));
		listView = (ScrollLoadMoreListView) findViewById(R.id.lv_special_collections);
		listView.setAdapter(adapter);
		// Registers this activity as the load-more listener, so onBackExhausted drives paging.
		listView.setLoadMoreListener(this, false);
		listView.setOnItemClickListener(this);
		setNavigationTitle(listName);
	}

	@Override
	public void onBackExhausted() {
		// load the next page unless the last one reported there is no more
		if (pageParams == null || pageParams.isHasMore()) {
			restartActivity();
		} else {
			// The footer states used are 2 here, 1 in onFailed and 0 in onSuccess.
			listView.setLoadState(2);
		}
	}

	@Override
	protected void restartActivity() {
		// The full-page loading view is shown only while nothing has been loaded yet.
		if (items.size() == 0) {
			showLoading();
		}

		loader = new CollectionsTask(this, listId);
		loader.setHandler(getMainHandler());
		loader.setListener(this);
		// The page size is 8 on large screens and 4 otherwise. An existing pageParams keeps its
		// other state and only has its size overwritten.
		final int defaultPageSize = (DeviceUtils.isLargeScreen() ? 8 : 4);
		if (pageParams != null) {
			pageParams.setPageSize(defaultPageSize);
		} else {
			pageParams = new PagingConfig(0, defaultPageSize, true);
		}
		loader.setPageInfo(pageParams);
		ObtainDataUtils.addPrevPageReferer(this, loader);
		taskManager.execute(loader);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View customView = layoutInflater.inflate(R.layout.activity_special_collections, null);
		setNavigationMode(1);
		addContentView(customView);
		// Runs before initViews, whose setNavigationTitle uses listName. initData must also precede it so
		// the adapter exists.
		setupMockPage();
		initData();
		initViews();
		restartActivity();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (listView != null) {
			// Clearing loader makes a late onSuccess skip the item update, which is guarded by
			// loader != null.
			listView.setAdapter(null);
			listView.destroyDrawingCache();
		}
		adapter = null;
		loader = null;

	}

	@Override
	public void onFailed(int event, int errorCode) {
		setLoadingEnabled(false);
		if (pageParams != null) {
			listView.setLoadState(1);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 跳转到各个不同的地方
		final ResourceInfo item = (ResourceInfo) parent.getAdapter().getItem(position);
		// An endTime of 0 means the item never expires. Otherwise it must lie after
		// System.currentTimeMillis, so it is in milliseconds. For example, an item whose end time
		// has already passed does nothing on tap.
		if (item != null && (item.getEndTime() == 0 || item.getEndTime() > System.currentTimeMillis())) {
			PageInfo info = new PageInfo();
			info.setName("h5collections");
			if (loader != null) {
				info.setTitle(loader.getUrl());
			}
			setPageInfo(info);
			// Falls back to the serial when the item has no params. This writes into the item in
			// the shared list, so the fallback persists for later taps.
			if (TextUtils.isEmpty(item.getParams())) {
				item.setParams(item.getSerial());
			}
			PageJumper.jumpToPageWithExtras(this, item.getAction(), item.getSerial(), item.getParams(), "", 0,
					position, "");
		}
	}

	@Override
	public void onSuccess(int event) {
		if (loader != null) {
			// Keeps the task's paging state so the next restartActivity passes it on.
			pageParams = loader.getPageInfo();
			final List<ResourceInfo> collections = loader.getCollections();
			// Non-empty pages are appended rather than replacing the list, so rows build up across
			// pages. A null or empty page turns loading off.
			if (collections != null && collections.size() > 0) {
				setLoadingEnabled(true);
				items.addAll(collections);
				adapter.notifyDataSetChanged();
			} else {
				setLoadingEnabled(false);
			}
		}

		// Runs even when loader was cleared, resetting the footer state after every success.
		listView.setLoadState(0);
	}
}
