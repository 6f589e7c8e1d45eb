/*
 * Shows a topic page: a header with a banner, a name and a description above a list of apps that
 * can be installed from their rows. onCreateView builds an ActivityOv from the arguments, sets up
 * the list and calls loadData, which sends an ObtainActivityDataTask. When the list reaches its
 * end, onBackExhausted sends AppOperationListRequest pages using the PagingConfig from the last
 * response. Both tasks report to onSuccess and onFailed, which tell them apart by task id and
 * append apps to appInfos, the list the adapter shows. indexMap links each package key to its row,
 * so state and progress callbacks update only that row.
 */
package com.baidu.androidstore.ui.fragment;

import android.annotation.TargetApi;
import android.content.Context;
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
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.AppInfoGroupOv;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.AppOperationListRequest;
import com.baidu.androidstore.request.ObtainActivityDataTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.adapter.SpecialActAdapter;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专题模块界面显示类
 */
public class SpecialActFragment extends BaseAppFragment implements AdapterView.OnItemClickListener, TaskCallback,
        OnRefreshListener {
    private static final String TAG = SpecialActFragment.class.getSimpleName();

    /**
     * Task ids let the shared callbacks tell apart the first load, later pages and click tasks.
     */
    private final int TASK_LOAD = 10001;
    private final int TASK_MORE_LIST = 10002;
    private final int TASK_CLICK = 10003;

    private ObtainActivityDataTask downloadTask;

    private AppOperationListRequest moreTask;

    /**
     * Shared with SpecialActAdapter, so appending here and then calling notifyDataSetChanged shows
     * the new rows; onDestroyView clears it and sets it to null.
     */
    private List<AppInfoOv> appInfos;

    /**
     * Maps a package key from AppManagerUtils.buildPackageKey to that app's position in appInfos.
     */
    private Map<String, Integer> indexMap;

    private ScrollLoadMoreStatisListView listView;

    private HttpTaskManager dispatcher;

    private RecyclingImageView bannerView;

    private TextView headerDesc;

    private TextView headerName;

    private ActivityOv activityOv;
    private com.baidu.androidstore.appmanager.AppManager updateManager;
    /**
     * Null until the first response arrives; after that it holds the paging state that requestMore
     * sends.
     */
    private PagingConfig pagingConfig = null;

    /**
     * 从参数读取专题信息
     */
    private void onShow() {
        // The arguments must carry into_list_id and into_list_name; only the id and the name are
        // set on the new ActivityOv here.
        Bundle args = getArguments();
        activityOv = new ActivityOv();
        String listId = args.getString("into_list_id");
        String listName = args.getString("into_list_name");
        activityOv.setActivityId(listId);
        activityOv.setName(listName);
    }

    @Override
    public int getContentType() {
        // Adds a fixed constant to the parsed activity id; for example, a parsed id of 7 gives
        // 589831.
        return StatsId.parseId(activityOv.getActivityId()) + 589824;
    }

    @Override
    public void onAppStateChanged(String key, AppState state) {
        // Keys that were never indexed, and calls made after onDestroyView set indexMap to null,
        // are ignored; the range check keeps an out-of-range index from reaching get.
        if (indexMap != null && indexMap.containsKey(key)) {
            int i = indexMap.get(key);
            if (i >= 0 && i < appInfos.size()) {
                AppInfoOv info = appInfos.get(i);
                info.setState(state);
                // After the state is set, update details for this key are copied from the
                // AppManager into the item.
                ObtainDataUtils.fillUpdateInfoFrom(updateManager, key, info);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onProgress(String key, int percent) {
        Logger.d(TAG,"onProgressChanged");
        if (indexMap != null && indexMap.containsKey(key)) {
            int i = indexMap.get(key);
            if (i >= 0 && i < appInfos.size()) {
                AppInfoOv info = appInfos.get(i);
                info.setProgress(percent);
                if (adapter != null) {
                    // Only the affected row is updated, rather than the whole list being
                    // refreshed.
                    adapter.updateDownloadProgress(listView, info, i);
                }
            }
        }

    }

    private void requestMore() {

        // Each call builds a new request that asks for 10 sub-items with parent id 1 and uses the
        // activity's share style as the list id.
        moreTask = new AppOperationListRequest(getActivity());
        moreTask.setTaskId(TASK_MORE_LIST);
        moreTask.setListId(activityOv.getShareStyle());
        moreTask.setSubLimit(10);
        moreTask.setParentId(1);
        moreTask.setHandler(new Handler());
        moreTask.setListener(this);
        // pagingConfig carries the paging position returned by the previous response.
        moreTask.setPosInfo(pagingConfig);
        moreTask.setShowHeader(false);
        ObtainDataUtils.addPrevPageReferer(getActivity(), moreTask);
        dispatcher.execute(moreTask);

    }

    /**
     * Marked for API 9 because setOverScrollMode is called, but only when
     * DeviceUtils.supportsOverScroll allows it.
     */
    @TargetApi(9)
    private void initViews(View view, LayoutInflater inflater) {

        listView = (ScrollLoadMoreStatisListView) view.findViewById(R.id.lv_special_content);

        View emptyView = view.findViewById(R.id.ll_empty);
        initEmptyView(emptyView);
        // The empty view is handled by the base class and is also set as the list's empty view.
        listView.setEmptyView(emptyView);

        View header = inflater.inflate(R.layout.listview_special_act_header_view, null);

        bannerView = (RecyclingImageView) header.findViewById(R.id.iv_special_header_banner);
        headerDesc = (TextView) header.findViewById(R.id.tv_specail_header_desc);
        headerName = (TextView) header.findViewById(R.id.tv_specail_header_name);

        // The header is added before setAdapter, as ListView requires on older Android versions,
        // and it cannot be selected.
        listView.addHeaderView(header, null, false);
        if (DeviceUtils.supportsOverScroll()) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The synchronized wrappers make each single call on these collections atomic.
        indexMap = Collections.synchronizedMap(new HashMap<String, Integer>());
        appInfos = Collections.synchronizedList(new ArrayList<AppInfoOv>());
        // The adapter holds appInfos itself, so later appends need only notifyDataSetChanged; this
        // fragment is passed in as the adapter's listener.
        adapter = new SpecialActAdapter(getActivity(), appInfos,
                1, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Registers this fragment, so onBackExhausted runs when the list reaches its end.
        listView.setLoadMoreListener(this, false);

        dispatcher = HttpTaskManager.getInstance();
    }

    @Override
    protected void loadData() {
        // The loading view shows only before any app has arrived.
        if (appInfos != null && appInfos.size() == 0) {
            showLoading();
        }
        // Every call starts a new first-page task for the activity through dispatcher, so
        // initViews must have run first; the result arrives in onSuccess under TASK_LOAD.
        downloadTask = new ObtainActivityDataTask(getActivity(), activityOv, 2);
        downloadTask.setHandler(new Handler());
        downloadTask.setTaskId(TASK_LOAD);
        downloadTask.setListener(this);
        ObtainDataUtils.addPrevPageReferer(getActivity(), downloadTask);
        dispatcher.execute(downloadTask);
    }

    @Override
    public void onBackExhausted() {
        // A null pagingConfig counts as more pages available.
        if (pagingConfig != null && !pagingConfig.isHasMore()) {
            // With no more pages, the list is put in load state 2 and its loading text is hidden.
            listView.setLoadState(2);
            listView.hideLoadingText();
        } else {
            requestMore();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // updateManager must be set and onShow must run before initViews and loadData, which use
        // activityOv. Any exception falls back to the base view.
        try {
            View view = inflater.inflate(R.layout.activity_special_act, null);
            updateManager = com.baidu.androidstore.appmanager.AppManager.getInstance(getActivity());
            onShow();
            initViews(view, inflater);
            loadData();
            // The base view is still created, but this layout is the one returned.
            super.onCreateView(inflater, container, savedInstanceState);
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onAppInfoShow(Context context, AppInfoOv ov, View view) {
        super.onAppInfoShow(context, ov, view);
        // After the base handling, the app shown in this row is passed to installApp.
        this.installApp(context, ov, view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        // Redraws the rows on return so that any changes to the items are shown.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (bannerView != null) {
            // Clearing the drawable releases the banner image before the view reference is
            // dropped.
            bannerView.setImageDrawable(null);
        }
        bannerView = null;
        if (appInfos != null) {
            appInfos.clear();
            appInfos = null;
        }
        if (indexMap != null) {
            indexMap.clear();
            indexMap = null;
        }
        // Pending tasks are cancelled through the dispatcher, and their references are dropped.
        if (downloadTask != null) {
            dispatcher.cancelTask(downloadTask);
            downloadTask = null;
        }
        if (moreTask != null) {
            dispatcher.cancelTask(moreTask);
            moreTask = null;
        }
        adapter = null;
        if (listView != null) {
            // Reports list statistics under a fixed base plus the parsed activity id (for example,
            // 69171007 for id 7) before the list reference is dropped.
            listView.reportStats(context, 69171000 + StatsId.parseId(activityOv.getActivityId()));
            listView = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the download/install control records a page visit; the base click handling runs for
        // every view.
        if (view.getId() == R.id.fl_app_download_install) {
            PageInfo pageInfo = new PageInfo();
            if (downloadTask != null) {
                pageInfo.setTitle(downloadTask.getUrl());
            }
            onAppSelected(pageInfo);
        }
        super.onClick(view);
    }

	@Override
	public void onFailed(int taskId, int errorCode) {
        // Failures of TASK_CLICK tasks change nothing. For other tasks, setEmptyState gets true
        // only when apps are already listed, and the list goes to load state 1.
        if (taskId != TASK_CLICK) {
            if (appInfos != null && appInfos.size() > 0) {
                setEmptyState(true);
            } else {
                setEmptyState(false);
            }
            listView.setLoadState(1);
		}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When headers are present, the parent's adapter accounts for the header row, so the raw
        // position can be passed to getItem.
        AppInfoGroupOv appInfoGroupOv = (AppInfoGroupOv) parent.getAdapter().getItem(position);
        if (appInfoGroupOv != null) {
            int refreshState = appInfoGroupOv.refreshState();
            // Clicks are ignored for a null item or for one whose refreshState is 1.
            if (refreshState == 1) {
                return;
            }
        } else {
            return;
        }
        PageInfo pageInfo = new PageInfo();
        // The item's offset becomes the referer string; for example, offset 4 gives "4".
        pageInfo.setReferer(new StringBuilder().append(appInfoGroupOv.getOffset()).toString())
                .setName("special");
        if (downloadTask != null) {
            pageInfo.setTitle(downloadTask.getUrl());
        }
        onAppSelected(pageInfo);
        // The click is also passed to installHandler with the row view and its position.
        installHandler.handleItemClick(this, view, appInfoGroupOv, position);
        // If Google Play is installed and the item is ignored, the package name is saved under a
        // stats key and Google Play opens with the item's summary. Otherwise AppDetailActivity
        // starts with the doc id, the package name, 18, the activity id and the row position.
        if (ObtainDataUtils.isGooglePlayInstalled(context) && appInfoGroupOv.isIgnored()) {
            ActionDataManager.setString(context, 68131191, appInfoGroupOv.getPackageName());
            IntentLauncher.openGooglePlay(appInfoGroupOv.getSummary(), context);
        } else {
            AppDetailActivity.start(getActivity(), appInfoGroupOv.getDocId(),
                    appInfoGroupOv.getPackageName(),
                    18, activityOv.getActivityId() , position);
        }
    }

    @Override
    public void onSuccess(int taskId) {
        // Results of TASK_CLICK tasks are ignored.
        if (taskId == TASK_CLICK) {
            return;
        }

        listView.setStatEnable(true);
        List<AppInfoOv> list;
        if (taskId == TASK_LOAD) {
            list = downloadTask.getAppInfos();
            // The first page's PagingConfig replaces any previous one and is what requestMore
            // sends next.
            pagingConfig = downloadTask.getAppListInfo();

            // The header text and the banner come from activityOv, the object given to the load
            // task; an empty description or name hides that view.
            String cover = activityOv.getCover();
            if (!TextUtils.isEmpty(cover)) {
                bannerView.setImageUrl(cover);
            }
            String desc = activityOv.getDescription();
            if (!TextUtils.isEmpty(desc)) {
                headerDesc.setText(desc);
            } else {
                headerDesc.setVisibility(View.GONE);
            }

            String name = activityOv.getName();
            if(!TextUtils.isEmpty(name)){
                headerName.setText(name);
            }else{
                headerName.setVisibility(View.GONE);
            }

            bannerView.setVisibility(View.VISIBLE);

        } else {
            // Any other id is a later page from moreTask, whose position info becomes the new
            // pagingConfig.
            list = moreTask.getApps();
            pagingConfig = moreTask.getPosInfo();
        }
        if (list != null && list.size() > 0) {
            setEmptyState(true);
            Logger.d(TAG, "has_more:" + pagingConfig.isHasMore() + " default_pos:"
                    + pagingConfig.getDefaultPos() + " manual_pos:"
                    + pagingConfig.getManualPos());
            int size = list.size();
            for (int i = 0; i < size; i++) {
                AppInfoOv ov = list.get(i);
                int versionCode = ov.getVersionCode();
                String packageName = ov.getPackageName();
                // Only apps with a package name and a non-negative version code are indexed, but
                // every app is appended.
                if (!TextUtils.isEmpty(packageName) && versionCode >= 0) {
                    String key = AppManagerUtils.buildPackageKey(packageName, versionCode);

                    if(indexMap != null && !TextUtils.isEmpty(key)){
                        // The index is recorded before the add, so it equals the new item's
                        // position: with 3 apps listed, the key maps to 3 and the app lands at
                        // index 3. A repeated key is overwritten by the later position.
                        indexMap.put(key, appInfos.size());
                    }
                }
                appInfos.add(list.get(i));
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            // setEmptyState gets false for a null or empty batch, whichever task returned it.
            setEmptyState(false);
        }

        // Load state 0 is set after every success that is not a click task.
        listView.setLoadState(0);
    }
}
