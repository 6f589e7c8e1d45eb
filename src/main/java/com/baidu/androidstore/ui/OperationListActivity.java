/*
 * Shows the apps of one operation list: start packs a list id, name and report key into the launch
 * bundle, and onCreate reads them back, builds the list view and requests the list through a
 * TodayRecommendTask grouped by that id. onSuccess appends each returned app to appList, which the
 * adapter displays, and records its position in indexByKey under a package-plus-version key.
 * onAppStateChanged and onProgress look apps up through that map to update one app's state or
 * download progress. A tap passes the app to the install click handler and then opens either
 * Google Play or the app's detail page.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.TodayRecommendList;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.TodayRecommendTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.adapter.ExpandedAdapter;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Display operation list, installing and detail
 */
public class OperationListActivity extends BaseAppActivity
        implements AdapterView.OnItemClickListener, TaskCallback, OnRefreshListener {

    private final int taskId = 10001;

    private ScrollLoadMoreListView listView;

    private HttpTaskManager taskManager;

    /**
     * Sent as the load task's group name and passed on to the detail page.
     */
    private String listId;

    private String listName;

    private TodayRecommendTask loadTask;

    /**
     * Created by the first successful load with hasMore false and not changed afterwards, so it
     * stays null until a load succeeds.
     */
    private PagingConfig extraInfo;

    /**
     * App list saved for listview data display
     */
    private List<AppInfoOv> appList;

    /**
     * Record the index corresponding to packagename+versionCode for updating app state and
     * downloading progress.
     */
    private Map<String, Integer> indexByKey;

    @Override
    public void onSuccess(int taskId) {
        // set page information.
        PageInfo pageInfo = new PageInfo();
        // Tags the page with a fixed source and the load task's URL as title.
        pageInfo.setSource("opreation");
        if (loadTask != null) {
            pageInfo.setTitle(loadTask.getUrl());
        }
        setPageInfo(pageInfo);

        if (extraInfo == null) {
            extraInfo = new PagingConfig();
            extraInfo.setHasMore(false);
        }

        TodayRecommendList data = loadTask.getResult();
        // A null or empty response returns early, after ending loading and resetting the load
        // state.
        if (data == null || data.apps == null || data.apps.size() == 0) {
            setLoadingEnabled(false);
            listView.setLoadState(0);
            return;
        }

        List<AppInfoOv> infos = data.apps;
        if (infos != null && infos.size() > 0) {
            setLoadingEnabled(true);
            int count = infos.size();
            for (int i = 0; i < count; i++) {
                AppInfoOv info = infos.get(i);
                int versionCode = info.getVersionCode();
                String pkg = info.getPackageName();
                // Only apps with a non-empty package name and a version code of at least 0 get a
                // map entry; the rest are still listed but receive no state or progress updates.
                if (!TextUtils.isEmpty(pkg) && versionCode >= 0) {
                    String key = AppManagerUtils.buildPackageKey(pkg, versionCode);
                    if (indexByKey != null && !TextUtils.isEmpty(key)) {
                        // The list size before the add is the position the app is about to take:
                        // with 3 apps shown, a batch of two gets indexes 3 and 4. A repeated key
                        // keeps the later position.
                        indexByKey.put(key, appList.size());
                    }
                }

                appList.add(info);
            }

            if (appList.size() > 0) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            setLoadingEnabled(false);
        }

        listView.setLoadState(0);
    }

    @Override
    public void onFailed(int taskId, int stateCode) {
        // Loading stays enabled after a failure only when some apps are already listed.
        if (appList == null || appList.size() <= 0) {
            setLoadingEnabled(false);
        } else {
            setLoadingEnabled(true);
        }

        listView.setLoadState(1);
    }

    @Override
    protected void restartActivity() {
        // The loading view appears only while the list is empty; each call builds a fresh task
        // bound to mainHandler, with this activity as listener and the previous page's referer
        // attached.
        if (appList != null && appList.size() == 0) {
            showLoading();
        }
        loadTask = new TodayRecommendTask(this);
        loadTask.setHandler(mainHandler);
        loadTask.setTaskId(taskId);
        loadTask.setGroupName(listId);
        loadTask.setListener(this);
        ObtainDataUtils.addPrevPageReferer(this, loadTask);
        taskManager.execute(loadTask);
    }

    public static void start(Context context, String id, String name,
                             int reportKey) {
        Bundle bundle = new Bundle();
        bundle.putString("into_list_id", id);
        bundle.putString("into_list_name", name);
        bundle.putInt("start_by_who", reportKey);
        IntentLauncher.startActivityWithBundle(context,
                OperationListActivity.class, bundle);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Without extras, listId and listName stay null and startSource keeps its previous value;
        // a missing report key reads as 0.
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle values = intent.getExtras();
        listId = values.getString("into_list_id");
        listName = values.getString("into_list_name");
        startSource = values.getInt("start_by_who", 0);
    }

    private void initViews() {
        if (!TextUtils.isEmpty(listName)) {
            setNavigationTitle(listName);
        }

        listView = (ScrollLoadMoreListView) findViewById(R.id.lv_operation_list);

        View emptyView = findViewById(R.id.ll_empty);
        initLoading(emptyView);
        listView.setEmptyView(emptyView);

        // Both structures are synchronized wrappers; the adapter holds this same list, so appended
        // apps show once it is notified.
        appList = Collections
                .synchronizedList(new ArrayList<AppInfoOv>());
        indexByKey = Collections
                .synchronizedMap(new HashMap<String, Integer>());
        listAdapter = new ExpandedAdapter(this, appList,
                1, this);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreListener(this, false);
    }

    @Override
    public void onBackExhausted() {
        // Once any load has succeeded, extraInfo reports no more pages and the list is put into
        // load state 2; before that, setupMockPage runs and does nothing.
        if (extraInfo != null && !extraInfo.isHasMore()) {
            listView.setLoadState(2);
        } else {
            setupMockPage();
        }
    }

    public void setupMockPage() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        AppInfoOv info = (AppInfoOv) listAdapter.getItem(position);
        if (info != null) {
            // The install click handler sees every tapped app before the destination is chosen.
            installClickHandler.handleItemClick(this, view, info, position);
            // Ignored apps open in Google Play when it is installed, with the package name logged
            // and the summary passed on; otherwise the detail page opens with report key 8 when
            // the activity was started with source 11, else 31.
            if (ObtainDataUtils.isGooglePlayInstalled(this) && info.isIgnored()) {
                ActionDataManager.setString(this,
                        68131191, info.getPackageName());
                IntentLauncher.openGooglePlay(info.getSummary(), this);
            } else {
                int reportKey = (startSource == 11) ?
                        8 :
                        31;
                AppDetailActivity.start(this, info.getDocId(),
                        info.getPackageName(), reportKey, listId, position);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = layoutInflater.inflate(R.layout.activity_operation_list, null);
        setNavigationMode(1);
        addContentView(view);

        // The task manager must be set and the extras read before initViews and restartActivity,
        // which use the title, the list and the list id.
        taskManager = HttpTaskManager.getInstance();

        readIntentExtras();
        initViews();
        restartActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel();
        }
    }

    @Override
    public void onAppStateChanged(String packageKey, AppState state) {
        // Apps without a map entry are ignored, and the bounds check skips an index beyond the
        // current list.
        if (indexByKey != null && indexByKey.containsKey(packageKey)) {
            int index = indexByKey.get(packageKey);
            if (index >= 0 && index < appList.size()) {
                AppInfoOv info = appList.get(index);
                info.setState(state);
                // Update details for the same key are copied from appInfoManager before the whole
                // list is redrawn.
                ObtainDataUtils.fillUpdateInfoFrom(appInfoManager, packageKey, info);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    @Override
    public void onProgress(String packageKey, int progress) {
        if (indexByKey != null && indexByKey.containsKey(packageKey)) {
            int index = indexByKey.get(packageKey);
            if (index >= 0 && index < appList.size()) {
                AppInfoOv info = appList.get(index);
                info.setProgress(progress);
                if (listAdapter != null) {
                    // Progress redraws only the affected row through updateDownloadProgress
                    // instead of refreshing the whole list.
                    listAdapter.updateDownloadProgress(listView, info,
                            index);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the whole list each time the activity returns to the foreground.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

}
