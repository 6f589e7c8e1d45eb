/*
 * Lists special collections page by page and opens the one that is tapped. onCreate reads the list
 * id, builds the adapter over activities and fetches the first page; onBackExhausted fetches
 * further pages while the last paging info says more exist. Each page's items are appended to
 * activities. A tap opens the tabbed local page for type 6 entries and the single-activity page
 * for all others.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.SpecialCollectionsTask;
import com.baidu.androidstore.ui.adapter.SpecialAdapter;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.upgrade.UpgradeHelper;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SpecialCollectionsActivity extends BaseNavigationActivity
        implements AdapterView.OnItemClickListener, TaskCallback,
        OnRefreshListener {

    private HttpTaskManager taskScheduler;

    private ScrollLoadMoreListView listView;
    private List<ActivityOv> activities;
    private SpecialAdapter adapter;
    private SpecialCollectionsTask collectionsTask;
    /**
     * Stays empty unless setupMockPage finds a list id in the extras.
     */
    private String listId = "";
    /**
     * Created on the first fetch and replaced by the task's returned paging after each success, so
     * each request continues from the last one.
     */
    private PagingConfig pageInfo;

    /**
     * For list id "45032" nothing is launched when UpgradeHelper.tryShowUpgradeHint(context, 11) returns
     * true. No name is passed; the title comes from a string resource.
     */
    public static void launch(Context context, String listId, int startedBy) {
        if (listId != null && listId.equals("45032")) {
            if (UpgradeHelper.tryShowUpgradeHint(context, 11)) {
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("into_list_id", listId);
        bundle.putInt("start_by_who", startedBy);
        IntentLauncher.startActivityWithBundle(context, SpecialCollectionsActivity.class, bundle);
    }

    /**
     * Reads only the list id; the start_by_who extra is not used on this page.
     */
    private void setupMockPage() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        listId = intent.getExtras().getString("into_list_id");
    }

    private void initData() {
        activities = new ArrayList<ActivityOv>();
        adapter = new SpecialAdapter(this, activities);
        taskScheduler = HttpTaskManager.getInstance();
    }

    private void initViews() {
        initLoading(findViewById(R.id.ll_empty));
        listView = (ScrollLoadMoreListView) findViewById(R.id.lv_special_collections);
        listView.setAdapter(adapter);
        listView.setLoadMoreListener(this, false);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onBackExhausted() {
        if (pageInfo == null || pageInfo.isHasMore()) {
            restartActivity();
        } else {
            listView.setLoadState(2);
        }
    }

    /**
     * Reuses the existing paging object and resets only its page size, which is 4, or 8 on large
     * screens. Example: the first call on a small screen creates PagingConfig(0, 4, true).
     */
    @Override
    protected void restartActivity() {
        if (activities.size() == 0) {
            showLoading();
        }
        collectionsTask = new SpecialCollectionsTask(this, listId);
        collectionsTask.setHandler(getMainHandler());
        collectionsTask.setListener(this);
        int limit = 4;
        if (DeviceUtils.isLargeScreen()) {
            limit = 8;
        }
        if (pageInfo != null) {
            pageInfo.setPageSize(limit);
        } else {
            pageInfo = new PagingConfig(0, limit, true);
        }
        collectionsTask.setPaging(pageInfo);
        ObtainDataUtils.addPrevPageReferer(this, collectionsTask);
        taskScheduler.execute(collectionsTask);
    }

    /**
     * initData must run before initViews, which attaches the adapter, and before restartActivity,
     * which uses the scheduler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View container = layoutInflater.inflate(
                R.layout.activity_special_collections, null);
        setNavigationMode(1);
        setNavigationTitle(getString(R.string.str_collections));
        addContentView(container);
        setupMockPage();
        initData();
        initViews();
        restartActivity();
    }

    /**
     * The failure is not tied to a task id, since this page runs only one kind of request.
     */
    @Override
    public void onFailed(int taskId, int errorCode) {
        // With nothing loaded yet the full-page state is changed. Otherwise the failure goes to the
        // list's load state.
        if (activities.size() == 0) {
            setLoadingEnabled(false);
        } else {
            listView.setLoadState(1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ActivityOv activity = (ActivityOv) parent.getAdapter().getItem(position);
        if (activity != null) {
            PageInfo pageInfo = new PageInfo();
            pageInfo.setName("collections");
            if (collectionsTask != null) {
                pageInfo.setTitle(collectionsTask.getUrl());
            }
            setPageInfo(pageInfo);
            // type 6 entries open the local (tabbed) activity page
            if (activity.getType() != 6) {
                // Both target pages receive start source -1 from this list.
                SpecialActActivity.launch(this, activity.getActivityId(),
                        activity.getName(), -1);
            } else {
                SpecialLocalActActivity.launch(this, activity.getActivityId(),
                        activity.getName(), -1);
            }
        }
    }

    /**
     * Paging is taken from the task even when no items arrived. An empty page keeps the existing
     * rows and calls setLoadingEnabled(false), and the load state is reset to 0 in either case.
     */
    @Override
    public void onSuccess(int taskId) {
        if (collectionsTask != null) {
            pageInfo = collectionsTask.getPaging();
            List<ActivityOv> targets = collectionsTask.getItems();
            if (targets != null && targets.size() > 0) {
                setLoadingEnabled(true);
                activities.addAll(targets);
                adapter.notifyDataSetChanged();
            } else {
                setLoadingEnabled(false);
            }
        }
        listView.setLoadState(0);
    }
}
