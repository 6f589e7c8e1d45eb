/*
 * Lists top-chart apps, either the default chart (no act_id) or a specific chart (act_id set) that
 * gets a description header and paging. initViews builds the list, adapter and index map;
 * requestData sends an AppOperationListRequest, and both its cache and network results go to
 * onShow, which appends the apps and records each app's list position under a package key.
 * Download progress and state callbacks use that key to update a single row, and onDestroy cancels
 * the request and drops the collections.
 */
package com.baidu.androidstore.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.AppOperationListRequest;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.AppListActivity;
import com.baidu.androidstore.ui.adapter.TopChartsAdapter;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopChartsFragment extends BaseAppFragment
        implements AdapterView.OnItemClickListener, CacheTaskCallback, OnRefreshListener {
    private ScrollLoadMoreListView topChartsList;
    private int actId;
    private TextView descText;
    private List<AppInfoOv> appInfoList;
    /**
     * Maps a package key (package name plus version code) to the app's index in appInfoList; both
     * are wrapped so that each single call is synchronized.
     */
    private Map<String, Integer> indexByKey;
    private AppOperationListRequest appLoader;
    /**
     * Paging position from the last response; null until a page arrives, and for act-id charts it
     * is sent back with the next request.
     */
    private PagingConfig chartInfo = null;
    private HttpTaskManager loaderManager;

    private void onShow() {
        // With no request or no result, the empty view is shown and the footer is still reset
        // below.
        if (appLoader == null || appLoader.getApps() == null) {
            setEmptyState(false);
        } else {
            List<AppInfoOv> appInfoOvList = appLoader.getApps();
            int size = appInfoOvList.size();
            // An empty page returns early, leaving the footer state unchanged.
            if (size == 0) {
                setEmptyState(false);
                return;
            } else {
                setEmptyState(true);
                // A cache read replaces the list instead of appending to it, so the default chart
                // never shows cached and fresh rows twice.
                if (appLoader.isReadCache()) {
                    indexByKey.clear();
                    appInfoList.clear();
                }
                this.chartInfo = appLoader.getPosInfo();
                if (actId != -1) {
                    if (!TextUtils.isEmpty(appLoader.getDesc())) {
                        descText.setText(appLoader.getDesc());
                    } else {
                        descText.setVisibility(View.GONE);
                    }
                }
                for (int i = 0; i < size; ++i) {
                    AppInfoOv appInfoOv = appInfoOvList.get(i);
                    int versionCode = appInfoOv.getVersionCode();
                    String packageName = appInfoOv.getPackageName();
                    // Apps with no package name or a negative version code are still listed but
                    // not indexed, so progress and state callbacks never reach them.
                    if (!TextUtils.isEmpty(packageName) && versionCode >= 0) {
                        String packageKey = AppManagerUtils.buildPackageKey(packageName, versionCode);
                        if (indexByKey != null && !TextUtils.isEmpty(packageKey)) {
                            // The index is taken before the add: with three apps already listed,
                            // the next app's key maps to 3, its position after the add.
                            indexByKey.put(packageKey, appInfoList.size());
                        }
                    }
                    appInfoList.add(appInfoOv);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        topChartsList.setLoadState(0);
    }

    private void initViews(View view) {
        topChartsList = (ScrollLoadMoreListView) view.findViewById(R.id.lv_apps_top_charts);
        View emptyView = view.findViewById(R.id.ll_empty);
        initEmptyView(emptyView);
        topChartsList.setEmptyView(emptyView);
        // Built on every view creation, so each recreated view starts with empty data.
        indexByKey = Collections.synchronizedMap(new HashMap<String, Integer>());
        appInfoList = Collections.synchronizedList(new ArrayList<AppInfoOv>());
        adapter = new TopChartsAdapter(activity, appInfoList, 2,
                this);
        // Only act-id charts get a selected position and a description header.
        if (actId != -1) {
            adapter.setSelectedPosition(actId);
            View headView = activity.getLayoutInflater().inflate(R.layout.listview_top_charts_header_view,
                    null);
            descText = (TextView) headView.findViewById(R.id.tv_top_charts_desc);
            topChartsList.addHeaderView(headView, null, false);
        }
        topChartsList.setAdapter(adapter);
        topChartsList.setOnItemClickListener(this);
        topChartsList.resetFooterPadding();
        if (actId != -1) {
            // These two list ids get footer state -1 and no load-more listener; other act ids page
            // on scroll.
            if ((actId == 1015 || actId == 1017)) {
                topChartsList.setLoadState(-1);
            } else {
                topChartsList.setLoadMoreListener(this, false);
            }
            // Only act-id charts start loading here; loadData skips the request whenever rows are
            // already listed.
            loadData();
        }
    }

    public static TopChartsFragment newInstance(int actId) {
        TopChartsFragment fragment = new TopChartsFragment();
        Bundle args = new Bundle();
        args.putInt("act_id", actId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void loadData() {
        if (appInfoList == null || appInfoList.size() <= 0) {
            requestData();
        }
    }

    private void requestData() {
        if (activity != null) {
            // Loading view only for the first page; later pages use the footer.
            if (appInfoList == null || appInfoList.size() <= 0) {
                showLoading();
            }
            appLoader = new AppOperationListRequest(activity);
            int listId;
            // The default chart reads and writes the cache and uses list 1015, or 1017 when tabId
            // is 3, without a paging position.
            if (actId == -1) {
                appLoader.setWriteCache(true);
                appLoader.setReadCache(true);
                listId = 1015;
                if (tabId == 3) {
                    listId = 1017;
                }
            } else {
                listId = actId;
                // Passing the last paging info makes the server return the page after the one
                // already shown.
                appLoader.setPosInfo(this.chartInfo);
            }
            appLoader.setListId(listId);
            appLoader.setSubLimit(5);
            appLoader.setParentId(1);
            appLoader.setHandler(new Handler());
            appLoader.setListener(this);
            appLoader.setShowHeader(true);
            ObtainDataUtils.addPrevPageReferer(activity, appLoader);
            loaderManager = HttpTaskManager.getInstance();
            loaderManager.execute(appLoader);
        }
    }

    @Override
    public void onBackExhausted() {
        // A null chartInfo means no page has arrived yet, so a request is sent rather than ending
        // the list.
        if ((this.chartInfo != null) && (!this.chartInfo.isHasMore())) {
            topChartsList.setLoadState(2);
        } else {
            requestData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_top_charts, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onProgress(String downloadUrl, int progress) {
        // The key is the package key built in onShow; unknown keys are ignored.
        if (indexByKey == null || !indexByKey.containsKey(downloadUrl)) {
            return;
        }
        int index = indexByKey.get(downloadUrl);
        // Guards against an index that is out of range for the current list.
        if (index < 0 || index >= appInfoList.size()) {
            return;
        }
        AppInfoOv appInfoOv = appInfoList.get(index);
        appInfoOv.setProgress(progress);
        if (adapter != null) {
            // Updates only that one row instead of redrawing the whole list.
            adapter.updateDownloadProgress(topChartsList, appInfoOv, index);
        }
    }

    @Override
    public void onAppStateChanged(String downloadUrl, AppState state) {
        if (indexByKey == null || !indexByKey.containsKey(downloadUrl)) {
            return;
        }
        int index = indexByKey.get(downloadUrl);
        if (index < 0 || index >= appInfoList.size()) {
            return;
        }
        AppInfoOv appInfoOv = appInfoList.get(index);
        appInfoOv.setState(state);
        // Refreshes the app's update details for its new state before the whole list is redrawn.
        ObtainDataUtils.fillUpdateInfo(activity, downloadUrl, appInfoOv);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCacheSuccess(int eventId) {
        onShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Throws if no arguments were set; newInstance supplies act_id, and -1 selects the default
        // chart.
        actId = args.getInt("act_id", -1);
    }

    @Override
    public int getContentType() {
        if (actId != -1) {
            // Act-id charts report a content type derived from the normalized act id; others use
            // the parent's.
            return 1048576 + StatsId.normalizeId(actId);
        }
        return super.getContentType();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adapter != null) {
            // Redraws rows so that any progress or state stored in the data while paused is shown.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onFailed(int eventId, int errorCode) {
        if (appInfoList != null && appInfoList.size() > 0) {
            // Rows already listed stay visible on failure, and the footer switches to state 1.
            setEmptyState(true);
        } else {
            setEmptyState(false);
        }

        topChartsList.setLoadState(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int refreshState;
        // The header row's item is null, so clicks on it fall through the null check.
        AppInfoGroupOv appInfoGroupOv = (AppInfoGroupOv) parent.getAdapter().getItem(position);
        if (appInfoGroupOv != null) {
            int docId = appInfoGroupOv.getOffset();
            refreshState = appInfoGroupOv.refreshState();
            // State 0 is an app row that opens its detail or Google Play, and state 2 is a group
            // row that opens a full app list; any other state does nothing.
            if (refreshState == 0) {
                installHandler.handleItemClick(this, view, appInfoGroupOv, position);
                int sourceType = 12;
                if (actId != -1) {
                    sourceType = 19;
                }
                // An ignored app opens in Google Play when it is installed, after its package name
                // is recorded under a statistics id.
                if (ObtainDataUtils.isGooglePlayInstalled(activity) && appInfoGroupOv.isIgnored()) {
                    ActionDataManager.setString(activity, 68131191, appInfoGroupOv.getPackageName());
                    IntentLauncher.openGooglePlay(appInfoGroupOv.getSummary(), activity);
                } else {
                    int parentTabId = -1;
                    String parentTabTitle = null;
                    if (activity instanceof BaseNavigationActivity) {
                        BaseNavigationActivity baseNavigationActivity = (BaseNavigationActivity) activity;
                        parentTabId = baseNavigationActivity.getStartSource();
                        parentTabTitle = baseNavigationActivity.getStartResId();
                    }
                    AppDetailActivity.start(activity, appInfoGroupOv.getDocId(), appInfoGroupOv.getPackageName(),
                            sourceType, String.valueOf(docId), parentTabId, parentTabTitle, position);
                }

            } else if (refreshState == 2) {
                // Group clicks record a statistic from a base that differs for act-id and default
                // charts, plus the normalized group offset, and pass different icon and flag
                // values to the list screen.
                if (actId != -1) {
                    ActionDataManager.putInt(activity, 83531000
                            + StatsId.normalizeId(docId));
                    AppListActivity.start(activity, docId,
                            appInfoGroupOv.getGroupName(), appInfoGroupOv.getLimit(),
                            appInfoGroupOv.getGroupType(), appInfoGroupOv.getIcon(),
                            1,
                            0,
                            null);
                } else {
                    ActionDataManager.putInt(activity, 83231000
                            + StatsId.normalizeId(docId));
                    AppListActivity.start(activity, docId,
                            appInfoGroupOv.getGroupName(), appInfoGroupOv.getLimit(),
                            appInfoGroupOv.getGroupType(), "",
                            0,
                            0,
                            null);
                }
            }
        }
    }

    @Override
    public void onSuccess(int eventId) {
        onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending request so its callback cannot arrive after the data has been
        // dropped; the null collections then make onProgress and onAppStateChanged return early.
        if (loaderManager != null && appLoader != null) {
            loaderManager.cancelTask(appLoader);
            appLoader = null;
        }
        if (appInfoList != null) {
            appInfoList.clear();
            appInfoList = null;
        }
        if (indexByKey != null) {
            indexByKey.clear();
            indexByKey = null;
        }
    }
}
