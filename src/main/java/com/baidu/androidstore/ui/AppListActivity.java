/*
 * Shows a paged list of apps for one list id under a header that is either an image banner or a
 * coloured title. setupMockPage reads the launch extras, and initViews builds the header, adapter
 * and list before requesting the first page. Each page is fetched by an AppOperationListRequest
 * that carries the PagingConfig returned by the previous response, and onSuccess appends its apps.
 * A package-key-to-row map lets download progress and app state callbacks update single rows. Item
 * clicks go to the detail screen or, for ignored apps, to the external store.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.AppOperationListRequest;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.adapter.TopChartsAdapter;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListActivity extends BaseAppActivity implements
        android.widget.AdapterView.OnItemClickListener, TaskCallback,
        OnRefreshListener {

    private List<AppInfoOv> appInfoList;
    private ScrollLoadMoreStatisListView listView;

    private HttpTaskManager taskManager;
    private AppOperationListRequest appListLoader;

    private PagingConfig pageInfo;
    /**
     * Maps a package key from AppManagerUtils.buildPackageKey to that app's index in appInfoList;
     * filled in onSuccess, read by onProgress and onAppStateChanged.
     */
    private Map<String, Integer> positionByKey;

    private String barTitle;
    private String listName;
    private String titleBgUrl;
    private String listId;
    private int prominentType;
    private int sortType;
    private int sourceId;

    public static void start(Context context, int listId, String listName,
                             int prominent, int sort, String titleBgUrl,
                             int startSource, int sourceId, String barTitle) {
        Bundle arguments = new Bundle();
        arguments.putInt("into_list_id", listId);
        arguments.putString("into_list_name", listName);
        arguments.putString("bar_title", barTitle);
        arguments.putInt("prominent_type", prominent);
        arguments.putInt("sort", sort);
        arguments.putInt("sourceId", sourceId);
        if (!TextUtils.isEmpty(titleBgUrl)) {
            arguments.putString("title_bg_url", titleBgUrl);
        }
        arguments.putInt("start_by_who", startSource);
        IntentLauncher.startActivityWithBundle(context,
                AppListActivity.class, arguments);
    }

    public static void startWithTitle(Context context, int listId, String barTitle,
                             String listName, int startSource) {
        Bundle arguments = new Bundle();
        arguments.putInt("into_list_id", listId);
        arguments.putString("bar_title", barTitle);
        arguments.putString("into_list_name", listName);
        arguments.putInt("start_by_who", startSource);
        IntentLauncher.startActivityWithBundle(context,
                AppListActivity.class, arguments);
    }

    private void setupMockPage() {
        if(launchIntent != null && launchIntent.getExtras() != null){
            Bundle args = launchIntent.getExtras();
            // The list id is kept as the string form of the int extra, so it is "0" when the extra
            // is missing.
            listId = String.valueOf(args.getInt("into_list_id", 0));
            listName = args.getString("into_list_name");
            prominentType = args.getInt("prominent_type", 0);
            sortType = args.getInt("sort", 0);
            titleBgUrl = args.getString("title_bg_url");
            barTitle = args.getString("bar_title");
            startSource = args.getInt("start_by_who", 0);
            sourceId = args.getInt("sourceId", 0);
        }
        // The bar title takes precedence; with no bar title, a list name only triggers the fixed
        // top-charts string, and with neither no title is set.
        if(!TextUtils.isEmpty(barTitle)) {
            setNavigationTitle(barTitle);
        }else if(!TextUtils.isEmpty(listName)) {
            setNavigationTitle(R.string.str_top_charts);
        }
    }

    private void initViews() {
        listView = (ScrollLoadMoreStatisListView)findViewById(R.id.lv_apps_list);
        listView.setStatEnable(true);
        View emptyView = findViewById(R.id.ll_empty);
        initLoading(emptyView);
        listView.setEmptyView(emptyView);

        View titleView = layoutInflater.inflate(
                R.layout.listview_top_charts_title_item_view, null);
        // The header is added with no data and as not selectable, so it does not take part in item
        // clicks.
        listView.addHeaderView(titleView, null, false);

        // Both collections are wrapped as synchronized because progress and state callbacks read
        // them while onSuccess appends.
        positionByKey = Collections.synchronizedMap(new HashMap<String, Integer>());
        appInfoList = Collections.synchronizedList(new ArrayList<AppInfoOv>());
        listAdapter = new TopChartsAdapter(this, appInfoList,
                2, this);
        // A title background URL selects the banner header; listId parses back safely here because
        // setupMockPage built it from an int.
        if (!TextUtils.isEmpty(titleBgUrl)) {
            ((TopChartsAdapter)listAdapter).setSelectedPosition(
                    Integer.valueOf(listId));
            FrameLayout frameLayout = (FrameLayout)titleView.findViewById(
                    R.id.fl_top_charts_1);
            frameLayout.setVisibility(View.VISIBLE);
            TextView nameView = (TextView)titleView.findViewById(
                    R.id.tv_top_charts_name_1);
            nameView.setText(listName);
            RecyclingImageView img = (RecyclingImageView)titleView.findViewById(
                    R.id.iv_top_charts_bg);
            img.setImageUrl(titleBgUrl);
        } else {
            FrameLayout frameLayout = (FrameLayout)titleView.findViewById(
                    R.id.fl_top_charts);
            TextView nameView = (TextView)titleView.findViewById(
                    R.id.tv_top_charts_name);
            if (listName != null) {
                frameLayout.setVisibility(View.VISIBLE);
                nameView.setText(listName);
                int bottom = nameView.getPaddingBottom();
                int top = nameView.getPaddingTop();
                int right = nameView.getPaddingRight();
                int left = nameView.getPaddingLeft();
                // Prominent type 0 and any value other than 1 or 2 give the blue background; 1
                // gives red and 2 gives yellow.
                if (prominentType == 0) {
                    nameView.setBackgroundResource(R.drawable.card_bg_collection_title_bule);
                } else if (prominentType == 1) {
                    nameView.setBackgroundResource(R.drawable.card_bg_collection_title_red);
                } else if (prominentType == 2) {
                    nameView.setBackgroundResource(R.drawable.card_bg_collection_title_yellow);
                } else {
                    nameView.setBackgroundResource(R.drawable.card_bg_collection_title_bule);
                }
                // setting a background resets the padding, so restore it
                nameView.setPadding(left, top, right, bottom);
            } else {
                frameLayout.setVisibility(View.GONE);
            }
        }
        // Dividers are hidden when the start source is 3.
        if(startSource == 3) {
            ((TopChartsAdapter)listAdapter).setHideDivider(true);
        }
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreListener(this,false);

        // Requests the first page as soon as the views exist.
        restartActivity();
    }

    @Override
    public void onBackExhausted() {
        // Once the last response reports no more pages, load state 2 is set and no further request
        // is made; otherwise the next page is fetched with the saved paging state.
        if(pageInfo != null && !pageInfo.isHasMore()){
            listView.setLoadState(2);
        }else{
            restartActivity();
        }
    }

    @Override
    public void onProgress(String key, int progress) {
        // Only rows whose key was recorded in onSuccess are updated, and only that one row is
        // redrawn rather than the whole list.
        if(positionByKey != null && positionByKey.containsKey(key)){
            int position = positionByKey.get(key);
            if(position >= 0 && position < appInfoList.size()){
                AppInfoOv appInfo = appInfoList.get(position);
                appInfo.setProgress(progress);
                if(listAdapter != null){
                    listAdapter.updateDownloadProgress(listView, 
                            appInfo, position);
                }
            }
        }
    }

    @Override
    public void onAppStateChanged(String key, AppState state) {
        super.onAppStateChanged(key, state);
        // Unknown keys and out-of-range positions are ignored after the base class has handled the
        // state change.
        if(positionByKey == null || !positionByKey.containsKey(key)){
            return;
        }
        int position = positionByKey.get(key);
        if(position < 0 || position >= appInfoList.size()){
            return;
        }
        AppInfoOv appInfo = appInfoList.get(position);
        appInfo.setState(state);
        // Refreshes update details for the key before the whole list is redrawn.
        ObtainDataUtils.fillUpdateInfo(this, key, appInfo);
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAppInfoHide(Context context, AppInfoOv appInfo, View anchor) {
        if(startSource == 3) {
            ActionDataManager.putInt(this, 82331364);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception while inflating or initializing is caught and printed, so creation
        // continues without rethrowing it.
        try{
            super.onCreate(savedInstanceState);
            View containerView = layoutInflater.inflate(
                    R.layout.activity_app_list, null);
            this.setNavigationMode(1);
            addContentView(containerView);
            setupMockPage();
            initViews();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getContentType() {
        int base;
        // The statistics base depends on the start source: source 0 adds the normalized sourceId,
        // source 1 and all others add the parsed list id to their own base.
        if (startSource == 0) {
            base = 1048576;
            return base + StatsId.normalizeId(sourceId);
        } else if (startSource == 1) {
            base = 1114112;
            return base + StatsId.parseId(listId);
        } else {
            base = 720896;
            return base + StatsId.parseId(listId);
        }
    }

    @Override
    protected void restartActivity() {
        // The loading view is shown only for an empty list; load-more requests leave the loaded
        // rows on screen.
        if (appInfoList != null && appInfoList.size() == 0) {
            showLoading();
        }

        appListLoader = new AppOperationListRequest(this);
        appListLoader.setListId(listId);
        appListLoader.setParentId(0);
        appListLoader.setHandler(getMainHandler());
        appListLoader.setListener(this);

        // The paging config is created once with page size 15; later calls pass back the config
        // that onSuccess stored from the previous response.
        if (pageInfo == null) {
            pageInfo = new PagingConfig();
            pageInfo.setPageSize(15);
            pageInfo.setCount(0);
            pageInfo.setDefaultPos(0);
        }

        appListLoader.setPosInfo(pageInfo);
        appListLoader.setShowHeader(false);
        ObtainDataUtils.addPrevPageReferer(this, appListLoader);
        taskManager = HttpTaskManager.getInstance();
        taskManager.execute(appListLoader);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (appInfoList != null) {
            appInfoList.clear();
            appInfoList = null;
        }

        if (positionByKey != null) {
            positionByKey.clear();
            positionByKey = null;
        }

        // The request is cancelled both through the task manager and on itself before the
        // references are dropped.
        if (taskManager != null && appListLoader != null) {
            taskManager.cancelTask(appListLoader);
            appListLoader.cancel();
        }
        // The list view's collected statistics are reported under key 69311000 plus the normalized
        // sourceId.
        listView.reportStats(this,
                StatsId.normalizeId(sourceId) + 69311000);
        appListLoader = null;
        listAdapter = null;
        listView = null;
    }

    @Override
    public void onSuccess(int requestType) {
        // A missing or empty result disables loading and returns before pageInfo is replaced, so
        // the next request repeats the same paging state.
        if (appListLoader == null || appListLoader.getApps() == null) {
            setLoadingEnabled(false);
            return;
        }
        List<AppInfoOv> dataList = appListLoader.getApps();
        int size = dataList.size();
        if (size == 0) {
            setLoadingEnabled(false);
            return;
        } else {
            setLoadingEnabled(true);
        }
        pageInfo = appListLoader.getPosInfo();

        PageInfo pgInfo = new PageInfo("appListActivity",
                appListLoader.getUrl(),"");
        setPageInfo(pgInfo);

        Page page = PagePathManager.getInstance().getPrevPage();
        if(page != null){
            PageInfo prevInfo = page.getInfo();
            // When the previous page is named "userTaskList", the page info is replaced with a
            // local path carrying the list id.
            if(prevInfo != null && prevInfo.matchesName("userTaskList")){
                PageInfo listPageInfo = new PageInfo("appListActivity",
                        "local://userTaskList/RecommendAppList?listId=" + listId,"");
                setPageInfo(listPageInfo);
            }
        }

        for (int i = 0; i < size; i++) {
            AppInfoGroupOv appInfoGroup = (AppInfoGroupOv) dataList.get(i);
            appInfoGroup.setLimit(prominentType);
            // The position is set from the current list size before the filters below, so a
            // skipped app still receives one.
            appInfoGroup.setPosition(appInfoList.size());
            int versionCode = appInfoGroup.getVersionCode();
            String packageName = appInfoGroup.getPackageName();
            // Apps with no package name or a negative version code are dropped because no package
            // key can be built for them.
            if(!TextUtils.isEmpty(packageName) && versionCode >= 0) {
                String key = AppManagerUtils.buildPackageKey(packageName,
                        versionCode);
                // With start source 3, apps for which appInfoManager has update info are skipped.
                if(startSource == 3){
                    if(null != appInfoManager.getUpdateInfo(key)){
                        continue;
                    }
                }
                if(positionByKey != null && !TextUtils.isEmpty(key)){
                    // The key is mapped before the add, so the stored index equals the app's row;
                    // with 15 apps loaded, the next one maps to 15 and is added at 15.
                    positionByKey.put(key, appInfoList.size());
                }
                appInfoList.add(appInfoGroup);
            }
        }
        if(listAdapter != null){
            listAdapter.notifyDataSetChanged();
        }
        if(listView != null) {
            // Load state 0 after a successful page, 1 after a failure, 2 once no pages remain.
            listView.setLoadState(0);
        }
    }

    @Override
    public void onFailed(int requestType, int error) {
        // After a failure, loading stays enabled if rows are already shown, so they are not
        // replaced by the empty view.
        if(appInfoList != null && appInfoList.size() > 0) {
            setLoadingEnabled(true);
        } else {
            setLoadingEnabled(false);
        }

        if(listView != null) {
            listView.setLoadState(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view's adapter includes the header, so a click on it returns its null data and
        // exits here.
        AppInfoGroupOv app = (AppInfoGroupOv) parent.getAdapter().getItem(position);
        if (app == null) {
            return;
        }

        // The install click handler runs on every item click; navigation below happens only when
        // refreshState returns 0.
        installClickHandler.handleItemClick(this, view, app, position);


        if (app.refreshState() == 0) {
            // The local sourceId shadows the field: 20 for start source 1, 12 for start source 0,
            // and 29 for any other source.
            int sourceId = 29;
            if(startSource == 1) {
                sourceId = 20;
            } else if(startSource == 0) {
                sourceId = 12;
            }
            // An ignored app opens in the external store using its summary when
            // isGooglePlayInstalled reports true; otherwise the detail screen opens with the list
            // id and row position.
            if(ObtainDataUtils.isGooglePlayInstalled(this) && app.isIgnored()) {
                ActionDataManager.setString(this,
                        68131191, app.getPackageName());
                IntentLauncher.openGooglePlay(app.getSummary(), this);
            } else {
                AppDetailActivity.start(this, app.getDocId(), app.getPackageName(),
                        sourceId, listId, position);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on resume so app state changes made while paused appear in the rows.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

}
