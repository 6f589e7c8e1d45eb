/*
 * Shows a server-kept history of apps as a paged list, with per-row download status and a
 * slide-out panel for deleting an entry. onCreate builds the list and adapter, then
 * restartActivity asks MyAppsManager for a page; loadCallback appends each usable app to apps and
 * records its package key and row index in positionMap. onProgress and onAppStateChanged use that
 * map to find the row to update. Tapping a row opens or closes its panel and records it in
 * pendingAction; the panel's delete action sends a remove request, and deleteCallback drops the
 * row and rebuilds positionMap. pageInfo is created on the first successful response and passed
 * into every later load.
 */
package com.baidu.androidstore.user.myapps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.loading.LoadingDialog;
import com.baidu.androidstore.user.RequestCallback;
import com.baidu.androidstore.user.UserRequest;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppsActivity extends BaseAppActivity implements AdapterView.OnItemClickListener,
        OnRefreshListener {

    final String tag = "MyAppsActivity";

    final boolean debug = false;

    /**
     * Handles one page of history: it copies the paging positions from the response into pageInfo,
     * appends and indexes each usable app, then sets the list footer state. A parse failure is
     * only logged, so the app array is still read.
     */
    private final RequestCallback loadCallback = new RequestCallback() {

        @Override
        public void onResult(UserRequest request, boolean success, String response) {
            if (success) {
                try {
                    JSONObject json = new JSONObject(response);
                    // pageInfo exists only after the first successful page, so the first request
                    // goes out without paging values; from then on the page size of 15 is sent as
                    // the limit.
                    if (pageInfo == null) {
                        pageInfo = new PagingConfig();
                        pageInfo.setPageSize(15);
                    }
                    pageInfo.setManualPos(json.optInt("manual_pos"));
                    pageInfo.setDefaultPos(json.optInt("default_pos"));
                    pageInfo.setHasMore(json.optBoolean("hasmore"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The app array is read from the request object, not from the parsed response; a
                // null array turns loading off and returns before the adapter is notified.
                JSONArray results = request.getJsonArray();
                if (results == null) {
                    setLoadingEnabled(false);
                    return;
                }
                int count = results.length();
                for (int i = 0; i < count; i++) {
                    JSONObject info = results.optJSONObject(i);
                    AppInfoOv appInfo = AppInfoOv.fromJson(info);
                    // New rows start with their action panel closed, since the adapter and view
                    // holder read this flag as the panel's open or closed state.
                    appInfo.setAutoDownload(false);
                    int versionCode = appInfo.getVersionCode();
                    String packageName = appInfo.getPackageName();
                    // Entries without a package name or with a negative version code are skipped
                    // entirely, so they are neither shown nor indexed.
                    if (TextUtils.isEmpty(packageName) || versionCode < 0) {
                        continue;
                    }
                    String key = AppManagerUtils.buildPackageKey(packageName, versionCode);
                    if (!TextUtils.isEmpty(key)) {
                        // apps.size() is read before the add, so the key maps to the index the app
                        // is about to take: with 15 rows loaded, the next app's key maps to 15. A
                        // repeated key overwrites the earlier index.
                        positionMap.put(key, apps.size());
                    }
                    ObtainDataUtils.fillAppStatusFrom(packageChangeObserver, appManager,
                            appInfoManager, installManager, appInfo);
                    apps.add(appInfo);
                }
                setLoadingEnabled(true);
                // Footer state 0 is set when the server reports more pages, 2 otherwise; with no
                // apps at all the loading view is hidden instead.
                if (apps.size() > 0) {
                    adapter.notifyDataSetChanged();
                    if (listView != null && pageInfo != null) {
                        if (pageInfo.isHasMore()) {
                            listView.setLoadState(0);
                        } else {
                            listView.setLoadState(2);
                        }
                    }
                } else {
                    hideLoading();
                }
            } else {
                // On failure an empty list turns loading off, while a list that already has rows
                // keeps them and sets footer state 1.
                if (apps.size() == 0) {
                    setLoadingEnabled(false);
                } else {
                    if (listView != null) {
                        listView.setLoadState(1);
                    }
                }
            }
        }
    };

    /**
     * Closes the delete spinner whatever the result, and drops the dialog so the next delete
     * builds a new one.
     */
    private final RequestCallback deleteCallback = new RequestCallback() {

        @Override
        public void onResult(UserRequest request, boolean success, String response) {
            if (deleteDialog != null) {
                deleteDialog.dismissLoading();
            }
            deleteDialog = null;
            if (success) {
                Toast.makeText(MyAppsActivity.this,
                        getResources().getString(R.string.my_apps_delete_success),
                        Toast.LENGTH_LONG).show();
                // The removed row is the one recorded in pendingAction; with no pending panel, the
                // list is left as it is.
                if (pendingAction != null) {
                    apps.remove(pendingAction.position);
                    // Removing a row shifts every later index down by one, so the key map is
                    // rebuilt from the whole list rather than patched: deleting index 2 of 5 makes
                    // the former index 4 map to 3.
                    positionMap.clear();
                    if (apps.size() == 0) {
                        hideLoading();
                    } else {
                        int size = apps.size();
                        for (int i = 0; i < size; i++) {
                            AppInfoOv info = apps.get(i);
                            int versionCode = info.getVersionCode();
                            String packageName = info.getPackageName();
                            if (TextUtils.isEmpty(packageName) || versionCode < 0) {
                                continue;
                            }
                            String key = AppManagerUtils.buildPackageKey(packageName, versionCode);
                            if (!TextUtils.isEmpty(key)) {
                                positionMap.put(key, i);
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                // pendingAction is cleared only on success; after a failure the open panel stays
                // recorded.
                pendingAction = null;
            } else {
                Toast.makeText(MyAppsActivity.this,
                        getResources().getString(R.string.my_apps_delete_fail), Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    public static void start(Context context) {
        IntentLauncher.startIntent(context, new Intent(context, MyAppsActivity.class));
    }

    /**
     * Created on the first delete and set back to null after each result and on destroy.
     */
    LoadingDialog deleteDialog;

    ScrollLoadMoreListView listView;

    List<AppInfoOv> apps;

    /**
     * Maps a key from AppManagerUtils.buildPackageKey to the row's index in apps; it must be kept
     * in step with apps after every add or remove, or updates land on the wrong row.
     */
    Map<String, Integer> positionMap;

    MyAppsAdapter adapter;

    PagingConfig pageInfo;

    AppInstallManager installManager;

    /**
     * Closes a row's panel; when the hide animation starts, the app's panel flag is cleared and
     * nothing stays pending.
     */
    private void bindMoreAction(View view, final AppInfoOv appInfo) {
        if (view instanceof ActionMoreItemView) {
            ((ActionMoreItemView) view).animateHide(new ScrollListener() {

                @Override
                public void onScrollStart() {
                    appInfo.setAutoDownload(false);
                    pendingAction = null;
                }

                @Override
                public void onScrollEnd() {
                }
            });
        }
    }

    /**
     * The row whose panel is open, or null; only one row is tracked at a time.
     */
    PendingMoreAction pendingAction = null;

    /**
     * Opens a row's panel; when the show animation starts, the app is marked open and recorded as
     * pending, replacing any earlier row.
     */
    private void toggleMoreAction(View view, final AppInfoOv appInfo, final int position) {
        if (view instanceof ActionMoreItemView) {
            final ActionMoreItemView moreView = (ActionMoreItemView) view;
            moreView.animateShow(new ScrollListener() {

                @Override
                public void onScrollStart() {
                    appInfo.setAutoDownload(true);
                    pendingAction = new PendingMoreAction(MyAppsActivity.this, moreView, appInfo,
                            position);
                }

                @Override
                public void onScrollEnd() {
                }
            });
        }
    }

    /**
     * Must run before the first load, since it creates apps, positionMap and adapter, all of which
     * the callbacks use. Both collections are synchronized wrappers, so each single get, put or
     * add is locked.
     */
    private void setupMockPage() {
        View emptyView = findViewById(R.id.ll_empty);
        initLoading(emptyView);

        listView = (ScrollLoadMoreListView) findViewById(R.id.lv_my_apps_list);
        listView.setEmptyView(emptyView);

        positionMap = Collections.synchronizedMap(new HashMap<String, Integer>());
        apps = Collections.synchronizedList(new ArrayList<AppInfoOv>());
        adapter = new MyAppsAdapter(this, apps, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreListener(this, false);
    }

    /**
     * Requests the next page unless pageInfo says no more pages remain, in which case only footer
     * state 2 is set.
     */
    @Override
    public void onBackExhausted() {
        if (pageInfo != null && !pageInfo.isHasMore()) {
            listView.setLoadState(2);
        } else {
            restartActivity();
        }
    }

    @Override
    public void onProgress(String fullName, int progress) {
        // Finds the row by the same key used in positionMap; unknown keys and indexes past the end
        // of apps are ignored, and only that row's view is redrawn.
        if (positionMap != null && positionMap.containsKey(fullName)) {
            int position = positionMap.get(fullName);
            if (position >= 0 && position < apps.size()) {
                AppInfoOv appInfo = apps.get(position);
                appInfo.setProgress(progress);
                if (adapter != null) {
                    adapter.updateDownloadProgress(listView, appInfo, position);
                }
            }
        }
    }

    @Override
    public void onAppStateChanged(String fullName, AppState appState) {
        if (positionMap != null && positionMap.containsKey(fullName)) {
            int position = positionMap.get(fullName);
            if (position >= 0 && position < apps.size()) {
                AppInfoOv appInfo = apps.get(position);
                appInfo.setState(appState);
                // Unlike a progress change, a state change also refreshes the app's update info
                // and redraws the whole list.
                ObtainDataUtils.fillUpdateInfo(this, fullName, appInfo);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getContentType() {
        return 1703936;
    }

    @Override
    protected void restartActivity() {
        // The full-screen loading view is shown only while no rows exist; later pages rely on the
        // list footer.
        if (apps.size() == 0) {
            showLoading();
        }
        // Passing the shared pageInfo lets the request carry the positions returned with the
        // previous page.
        MyAppsManager.getInstance(this).loadHistory(loadCallback, pageInfo);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_action_more_first: {
                ActionDataManager.putInt(this, 82331385);
                // The delete action is tagged with its row index by MyAppsViewHolder.bind; a
                // missing tag or an index out of range ends the click without a request.
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof Integer)) {
                    break;
                }
                int position = (Integer) tag;
                if (position < 0 || position >= apps.size()) {
                    break;
                }
                // The dialog is built once and reused until deleteCallback or onDestroy clears it.
                if (deleteDialog == null) {
                    deleteDialog = new LoadingDialog(this);
                    deleteDialog.setMessage(getString(R.string.my_apps_deleteing));
                    View loadingView = layoutInflater.inflate(R.layout.user_account_loading, null);
                    deleteDialog.bindView(loadingView);
                }
                deleteDialog.startLoading();
                AppInfoOv appInfo = apps.get(position);
                // The result arrives in deleteCallback, which closes this dialog.
                MyAppsManager.getInstance(this).removeHistory(appInfo, deleteCallback);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = layoutInflater.inflate(R.layout.activity_my_apps, null);
        setNavigationMode(1);
        setNavigationTitle(R.string.tab_action_my_apps);
        addContentView(view);

        installManager = AppInstallManager.getInstance(this);

        setupMockPage();

        // Loads the first page at once, while pageInfo is still null.
        restartActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any spinner still open from a delete whose reply has not arrived.
        if (deleteDialog != null) {
            deleteDialog.dismissLoading();
        }
        deleteDialog = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap while a panel is open first closes it, and a tap on that same row stops there.
        // With row 3 open, tapping row 3 only closes it; tapping row 5 closes row 3's panel and
        // then opens row 5's.
        if (pendingAction != null && pendingAction.appInfo.isAutoDownload()) {
            int pendingPos = pendingAction.position;
            bindMoreAction(pendingAction.moreView, pendingAction.appInfo);
            if (position == pendingPos) {
                return;
            }
        }

        // The panel flag on the tapped app decides whether its panel is closed or opened.
        Object object = parent.getAdapter().getItem(position);
        if (object != null && object instanceof AppInfoOv) {
            AppInfoOv appInfo = (AppInfoOv) object;
            if (appInfo.isAutoDownload()) {
                bindMoreAction(view, appInfo);
            } else {
                toggleMoreAction(view, appInfo, position);
            }
        }
    }
}
