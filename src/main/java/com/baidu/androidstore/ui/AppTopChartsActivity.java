/*
 * Shows a ranked app list fetched page by page through AppOperationListRequest, and keeps each
 * row's download progress and app state current. onCreate reads the launch extras. setupMockPage
 * then builds the list and, when an act_id was given, calls restartActivity to send the first
 * request. Both result callbacks go through populateData, which appends rows to apps and records
 * each row's position in indexMap under a package key. onProgress and onAppStateChanged use that
 * map to find rows. Reaching the list end calls onBackExhausted, which asks for the next page
 * while the stored PagingConfig reports more.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.AppOperationListRequest;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.adapter.TopChartsAdapter;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用中心（排行榜）
 *
 */
public class AppTopChartsActivity extends BaseAppActivity implements AdapterView.OnItemClickListener, CacheTaskCallback,
        OnRefreshListener {

    /**
     * Rows backing the adapter, which holds this same list. It is wrapped as a synchronized list
     * in setupMockPage and is cleared and set to null in onDestroy.
     */
    private List<AppInfoOv> apps;
    /**
     * List id from the act_id extra, or -1 when absent. With -1, restartActivity falls back to
     * list 1015 or 1017 and turns on cache reading and writing.
     */
    private int actId;
    private int parentId;
    private int refer;
    /**
     * Each stored value is the index the row got in apps when it was appended, so the map and the
     * list are always cleared together.
     */
    private Map<String, Integer> indexMap;// map the package key to the index, used for update information
    private HttpTaskManager requestManager;
    /**
     * Holds the newest request, replaced on each restartActivity call; populateData and
     * onItemClick read their data from it.
     */
    private AppOperationListRequest loader;
    private ScrollLoadMoreStatisListView listView;
    /**
     * Taken from each response in populateData and attached to the next request when actId is not
     * -1. It is null before the first page, which onBackExhausted treats as having more.
     */
    private PagingConfig cacheInfo = null;//used for load more


    /**
     * Packs the tab id (stored under act_id), parent id, referrer and title into extras that
     * onCreate reads back.
     */
    public static void start(Context context, int tabId, int parentId, int refer, String title) {
        Intent intent = new Intent(context, AppTopChartsActivity.class);
        intent.putExtra("act_id", tabId);
        intent.putExtra("parent_id", parentId);
        intent.putExtra("refer", refer);
        intent.putExtra("title", title);
        IntentLauncher.startIntent(context, intent);
    }

    private void setupMockPage() {
        listView = (ScrollLoadMoreStatisListView) findViewById(R.id.lv_apps_top_charts);
        listView.setStatEnable(true);
        View empty = findViewById(R.id.ll_empty);
        initLoading(empty);
        listView.setEmptyView(empty);
        // The synchronized wrappers guard each single call on the map and list. Rows added later
        // appear in the adapter once notifyDataSetChanged runs.
        indexMap = Collections.synchronizedMap(new HashMap<String, Integer>());
        apps = Collections.synchronizedList(new ArrayList<AppInfoOv>());
        listAdapter = new TopChartsAdapter(this, apps, 2, this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.resetFooterPadding();
        // Without act_id nothing loads here. Lists 1015 and 1017 get load state -1 and no
        // load-more listener. Other ids page through onBackExhausted.
        if (actId != -1) {
            if (actId == 1015 || actId == 1017) {
                listView.setLoadState(-1);
            } else {
                listView.setLoadMoreListener(this, false);
            }
            restartActivity();
        }
    }

    /**
     * Shared by the network and cache callbacks. A missing loader or app list turns loading off
     * and sets load state 0. An empty page only turns loading off and keeps the existing rows.
     */
    private void populateData() {
        if (null == loader || null == loader.getApps()) {
            setLoadingEnabled(false);
            listView.setLoadState(0);
            return;
        }
        List<AppInfoOv> apps = loader.getApps();
        final int size = apps.size();

        if (size == 0) {
            setLoadingEnabled(false);
            return;
        }
        setLoadingEnabled(true);
        // A cache-read response replaces the rows instead of appending, so the map and the list
        // are cleared together to keep indexes aligned.
        if (loader.isReadCache()) {
            indexMap.clear();
            this.apps.clear();
        }
        cacheInfo = loader.getPosInfo();

        setNavigationTitle(loader.getName());
        for (int i = 0; i < size; i++) {
            AppInfoOv app = apps.get(i);
            int versionCode = app.getVersionCode();
            final String pkgName = app.getPackageName();
            // Only rows with a package name and a non-negative version code are indexed; other
            // rows are still shown but get no progress or state updates. Example: with 20 rows
            // present, the next indexed app's key maps to 20, and the app is then added at index
            // 20.
            if (!TextUtils.isEmpty(pkgName) && versionCode >= 0) {
                final String key = AppManagerUtils.buildPackageKey(pkgName, versionCode);
                if (indexMap != null && !TextUtils.isEmpty(key)) {
                    indexMap.put(key, this.apps.size());
                }
            }
            this.apps.add(app);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        listView.setLoadState(0);
    }

    @Override
    public void onBackExhausted() {
        // Before any page arrives cacheInfo is null, so a request is sent. Afterwards the next
        // page is requested only while isHasMore is true; otherwise the footer gets load state 2.
        if (cacheInfo == null || cacheInfo.isHasMore()) {
            restartActivity();
        } else {
            listView.setLoadState(2);
        }
    }

    @Override
    public void onProgress(String key, int progress) {
        // The key is the package key built in populateData. The bounds check skips a stored index
        // outside the current list. Only the matching row is redrawn, through
        // updateDownloadProgress.
        if (indexMap != null && indexMap.containsKey(key)) {
            int index = indexMap.get(key);
            if (index >= 0 && index < apps.size()) {
                AppInfoOv appInfo = apps.get(index);
                appInfo.setProgress(progress);
                if (listAdapter != null) {
                    listAdapter.updateDownloadProgress(listView, appInfo, index);
                }
            }
        }
    }

    @Override
    public void onAppStateChanged(String key, AppState state) {
        super.onAppStateChanged(key, state);
        // Unlike onProgress, this also refills the row's update info and redraws the whole list.
        if (indexMap != null && indexMap.containsKey(key)) {
            int index = indexMap.get(key);
            if (index >= 0 && index < apps.size()) {
                AppInfoOv appInfo = apps.get(index);
                appInfo.setState(state);
                ObtainDataUtils.fillUpdateInfo(this, key, appInfo);
                listAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are AppInfoGroupOv. For refreshState 0 the row's install click is handled, then the
        // row opens in Google Play if that app is installed and the row is ignored, or in the
        // detail page otherwise. For refreshState 2 the full group list opens, using getOffset as
        // its list id. Other states do nothing.
        AppInfoGroupOv appInfo = (AppInfoGroupOv) parent.getAdapter()
                .getItem(position);
        if (appInfo != null) {
            int listId = appInfo.getOffset();
            int refreshState = appInfo.refreshState();
            if (refreshState == 0) {
                installClickHandler.handleItemClick(this, view, appInfo, position);
                int detailSource;
                // Referrer 1 records the package and uses detail source 47; any other referrer
                // uses 12.
                if (refer == 1) {
                    ActionDataManager.setString(this, 68131255, appInfo.getPackageName());
                    detailSource = 47;
                } else {
                    detailSource = 12;
                }
                if (ObtainDataUtils.isGooglePlayInstalled(this) && appInfo.isIgnored()) {
                    ActionDataManager.setString(this, 68131191, appInfo.getPackageName());
                    IntentLauncher.openGooglePlay(appInfo.getSummary(), this);
                } else {
                    AppDetailActivity.start(this, appInfo.getDocId(), appInfo.getPackageName(), detailSource, "" + actId, position);
                }
            } else if (refreshState == 2) {
                Log.d("AppTopChartsActivity", "more clicked listId:" + listId);
                ActionDataManager.putInt(this, 83231000 + StatsId.normalizeId(listId));
                AppListActivity.start(this, listId, appInfo.getGroupName(),
                        appInfo.getLimit(), appInfo.getGroupType(), "", 0, actId, loader.getName());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any pending request and releases the rows and index map. List statistics are
        // reported last, under a fixed id for referrer 1 or an id built from actId for other
        // referrers.
        if (requestManager != null && loader != null) {
            requestManager.cancelTask(loader);
            loader = null;
        }

        if (apps != null) {
            apps.clear();
            apps = null;
        }
        if (indexMap != null) {
            indexMap.clear();
            indexMap = null;
        }

        if (refer == 1) {
            listView.reportStats(this, 68131252);
        } else {
            listView.reportStats(this, 69311000 + StatsId.normalizeId(actId));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationMode(1);
        Intent intent = getIntent();
        // Missing extras default to -1. The layout must be added before setupMockPage looks up its
        // views.
        actId = intent.getIntExtra("act_id", -1);
        parentId = intent.getIntExtra("parent_id", -1);
        refer = intent.getIntExtra("refer", -1);
        setNavigationTitle(intent.getStringExtra("title"));
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_top_charts, null);
        addContentView(view);
        setupMockPage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(int code) {
        // Network and cache results are handled the same way; populateData tells them apart
        // through loader.isReadCache.
        populateData();
    }

    @Override
    public void onCacheSuccess(int code) {
        populateData();
    }

    @Override
    public void onFailed(int code, int status) {
        // Loading stays enabled only if some rows are already shown. The footer gets load state 1
        // either way.
        if (apps != null && apps.size() > 0) {
            setLoadingEnabled(true);
        } else {
            setLoadingEnabled(false);
        }
        listView.setLoadState(1);
    }

    @Override
    public int getContentType() {
        int contentId = super.getContentType();
        // With a known actId the type is 0x00100000 plus the normalized id; otherwise the parent's
        // value is kept.
        if (actId != -1) {
            contentId = 0x00100000 + StatsId.normalizeId(actId);
        }
        return contentId;
    }

    @Override
    public void restartActivity() {
        // A fresh request is built for every page. The loading view is shown only when no rows
        // exist yet.
        if (apps == null || apps.size() <= 0) {
            showLoading();
        }
        loader = new AppOperationListRequest(this);
        int listId = actId;
        // Without act_id the request reads and writes the cache and targets list 1015, or 1017
        // when tabId is 3. With an act_id, the PagingConfig stored by populateData is attached to
        // continue paging.
        if (actId == -1) {
            loader.setWriteCache(true);
            loader.setReadCache(true);
            listId = 1015;
            if (tabId == 3) {
                listId = 1017;
            }
        } else {
            loader.setPosInfo(cacheInfo);
        }
        loader.setListId(listId);
        loader.setSubLimit(5);
        // A missing parent id falls back to 1.
        if (parentId != -1) {
            loader.setParentId(parentId);
        } else {
            loader.setParentId(1);
        }
        // The handler is created on the thread that calls restartActivity.
        loader.setHandler(new Handler());
        loader.setListener(this);
        loader.setShowHeader(true);
        ObtainDataUtils.addPrevPageReferer(this, loader);
        requestManager = HttpTaskManager.getInstance();
        requestManager.execute(loader);
    }

    @Override
    public void onAppInfoHide(Context context, AppInfoOv info, View anchor) {
        super.onAppInfoHide(context, info, anchor);
        // Picks a stats key by referrer, 0 or 1; any other referrer records nothing. Only apps in
        // the UNDOWNLOAD, INSTALLING, UNINSTALLED or DELETE state have their package recorded, and
        // referrer 1 also adds one extra count.
        int statsKey = -1;
        if (refer == 0) {
            statsKey = 68131220;
        } else if (refer == 1) {
            statsKey = 68131253;
        }
        if (statsKey > 0) {
            AppState state = info.getState();
            switch (state) {
                case UNDOWNLOAD:
                case INSTALLING:
                case UNINSTALLED:
                case DELETE:
                    ActionDataManager.setString(this, statsKey, info.getPackageName());
                    if (refer == 1) {
                        ActionDataManager.putInt(this, 82331412);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
