/*
 * Shows one web special collection: a header image above a list of activities fetched by
 * WebSpecialRequest in pages of 8. start packs the list id, name and origin into extras, and
 * onCreate reads them, builds the list, requests the first page and records view statistics.
 * Reaching the list's end loads the next page unless paging reports no more, and both onSuccess
 * and onDataReady append the loader's latest page. Leaving without having opened any item records
 * another statistic.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baidu.androidstore.BaseActivity;
import com.baidu.androidstore.R;
import com.baidu.androidstore.navigation.ActivityLauncher;
import com.baidu.androidstore.ov.ActivityOv;
import com.baidu.androidstore.ov.PageInfo;
import com.baidu.androidstore.ov.WebSpecialOv;
import com.baidu.androidstore.request.RequestHelper;
import com.baidu.androidstore.request.WebSpecialRequest;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.task.LoadListener;
import com.baidu.androidstore.task.TaskManager;
import com.baidu.androidstore.ui.adapter.OnSpecialItemClickListener;
import com.baidu.androidstore.ui.adapter.WebSpecialsAdapter;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

public class WebSpecialCollectionsActivity extends BaseActivity implements
		LoadListener,OnSpecialItemClickListener,OnRefreshListener {

	private boolean openedDetail;
	private String listId;
	private ScrollLoadMoreListView listView;
	private List<ActivityOv> items;
	private WebSpecialsAdapter adapter;
	private WebSpecialRequest loader;
	private PageInfo paging;
	private RecyclingImageView headerImage;

	public static void start(Context context, String listId, String name,
			int origin) {
		Bundle data = new Bundle();
		data.putString("into_list_id", listId);
		data.putString("into_list_name", name);
		data.putInt("start_by_who", origin);
		ActivityLauncher.launch(context,
				WebSpecialCollectionsActivity.class, data);
	}

	/**
	 * The name sets the title only when non-empty; without extras, listId stays null.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			Bundle data = intent.getExtras();
			String id = data.getString("into_list_id");
			String name = data.getString("into_list_name");

			listId = id;
			if (!TextUtils.isEmpty(name)) {
				this.setPageTitle(name);
			}
		}
	}

	private void initViews() {
		initLoading(findViewById(R.id.ll_empty));
		listView = (ScrollLoadMoreListView) findViewById(R.id.lv_special_collections);
		View header = layoutInflater.inflate(
				R.layout.listview_web_specials_header, null);//列表头部显示特辑的图片
		// The header row is added as not selectable, and it shows the special's header image.
		listView.addHeaderView(header, null, false);
		
		headerImage = (RecyclingImageView)header.findViewById(R.id.web_special_collections_header);
		
		items = new ArrayList<ActivityOv>();
		adapter = new WebSpecialsAdapter(this, items);
		adapter.setItemClickListener(this);
		listView.setAdapter(adapter);

		int margin = getResources().getDimensionPixelSize(
				R.dimen.web_specials_grid_item_margin);
		listView.setLoadMoreListener(this, false);
		listView.setDividerHeight(margin);
	}

	private void reportStatistics() {
		// Both ids add the parsed list id to fixed base values.
		ActionDataManager.putInt(this, 84011000 + StatsId.parseId(listId));
		ActionDataManager.putInt(this,
				84071000 + StatsId.parseId(listId));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleMode(1);
		setPageTitle(getString(R.string.str_collections));

		View view = layoutInflater.inflate(R.layout.activity_special_collections,
				null);
		view.setBackgroundColor(getResources().getColor(R.color.color_all_bg));

		setBodyView(view);
		// The intent is read before loadData so that the request carries the list id, and views
		// are built first because loadData reads items.
		readIntent();
		initViews();

		loadData();
		reportStatistics();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels any page request still running so it does not call back into a destroyed screen.
		if (loader != null) {
			loader.cancel();
		}

		// The exit statistic is recorded only when no detail page was opened from this screen.
		if (!openedDetail) {
			ActionDataManager.putInt(this,
					84031000 + StatsId.parseId(listId));
		}
	}

	@Override
	protected void loadData() {
		// The loading view is shown only for the first page; later pages keep the current list
		// visible.
		if (items.size() == 0) {
			showLoading();
		}

		loader = new WebSpecialRequest(this);
		loader.setHandler(getUiHandler());
		loader.setListener(this);
		loader.setListId(listId);
		// The first call creates the paging state. Later calls reuse what bindData took back from
		// the previous loader, with the page size reset to 8.
		if (paging != null) {
			paging.setPageSize(8);
		} else {
			paging = new PageInfo(0, 8, true);
		}
		loader.setPageInfo(paging);
		RequestHelper.prepare(this, loader);
		TaskManager.getInstance().submit(loader);
	}

	@Override
	public void onBackExhausted() {
		// When the paging state reports no more pages, load state 2 is set instead of loading
		// again.
		if (paging != null && !paging.hasMore()) {
			listView.setLoadState(2); 
		} else {
			loadData();
		}
	}

	@Override
	public void onDataReady(int taskId) {
		bindData();
		listView.setLoadState(0);
	}

	/**
	 * Takes the paging state back from the loader so the next loadData continues from it. The
	 * header image is set only while the list is still empty, that is, on the first page. Each
	 * non-empty page is appended; an empty page calls finishLoading(false). A null special changes
	 * nothing.
	 */
	private void bindData() {
		if (loader == null) {
			return;
		}
		paging = loader.getPageInfo();
		WebSpecialOv special = loader.getSpecial();

		if (special != null) {
			setPageTitle(special.title);

			if (items.size() == 0) {
				String headerUrl = special.headerImageUrl;		
				headerImage.e(headerUrl);//设置header的图片
			}
			
			List<ActivityOv> tempItems = special.activities;
			if (tempItems != null && tempItems.size() > 0) {
				finishLoading(true);
				items.addAll(tempItems);
				adapter.notifyDataSetChanged();
			} else {
				finishLoading(false);
			}
		}
	}

	@Override
	public void onSuccess(int taskId) {
		bindData();
		listView.setLoadState(0);
	}

	@Override
	public void onFailed(int taskId, int status) {
		// With rows already shown, the list keeps them and only switches to load state 1;
		// otherwise the empty view is finished with false.
		if (items != null && items.size() != 0) {
			listView.setLoadState(1);
		} else {
			finishLoading(false);
		}
	}

	@Override
	public void onSpecialItemClick(View v, ActivityOv item) {
		WebSpecialDetailActivity.start(this, item.getId(), item.getName(),
				12, listId);
		// Makes onDestroy skip the exit statistic.
		openedDetail = true;
	}
}
