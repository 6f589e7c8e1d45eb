/*
 * Shows a set of related activities as tabs over a view pager. onCreate reads the list id and
 * title, builds the pager with a tab strip bound to it, and starts one request for the activity
 * list. On success the response replaces activities, the pager adapter is filled and the strip is
 * rebuilt from it. Selecting a tab appends items for that position and, when isLocked is true,
 * records a statistic for that activity.
 */
package com.baidu.androidstore.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.TaskCallback;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.request.RecommendedListTask;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.adapter.ActivityListAdapter;
import com.baidu.androidstore.ui.adapter.ActivityPagerAdapter;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.widget.tab.LocalTabStrip;
import com.baidu.androidstore.widget.tab.TabPageListener;

import java.util.ArrayList;
import java.util.List;

public class SpecialLocalActActivity extends BaseAppActivity implements
        TaskCallback, TabPageListener {

    private HttpTaskManager taskScheduler;

    private String listName;
    private String listId;
    /**
     * Never assigned in the code shown, so a missing start_by_who extra gives 0.
     */
    private int defaultStartSource;

    private List<ActivityOv> activities;
    private ActivityPagerAdapter pagerAdapter;

    private LinearLayout tabContainer;
    private ViewPager viewPager;
    private LocalTabStrip tabStrip;
    private RecommendedListTask localTask;

    /**
     * Unlike SpecialActActivity.launch, this runs no upgrade check; aliases is passed on as the
     * title.
     */
    public static void launch(Context context, String listId, String aliases,
            int startedBy) {
        Bundle extras = new Bundle();
        extras.putString("into_list_id", listId);
        extras.putString("into_list_name", aliases);
        extras.putInt("start_by_who", startedBy);
        IntentLauncher.startActivityWithBundle(context, SpecialLocalActActivity.class, extras);
    }

    private void setupMockPage() {
        if (launchIntent == null || launchIntent.getExtras() == null) {
            return;
        }
        Bundle extras = launchIntent.getExtras();
        listName = extras.getString("into_list_name");
        listId = extras.getString("into_list_id");
        startSource = extras.getInt("start_by_who", defaultStartSource);
        setNavigationTitle(listName);
    }

    /**
     * The tab strip is created in code and inserted as the container's first child, above the
     * pager.
     */
    private void initViews() {
        initLoading(findViewById(R.id.ll_empty));
        pagerAdapter = new ActivityPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.vp_special_local);
        viewPager.setAdapter(pagerAdapter);
        tabStrip = new LocalTabStrip(this);
        tabStrip.bindViewPager(viewPager, 0);
        tabStrip.setTabListener(this);
        tabStrip.setMoreVisible(true);
        tabContainer = (LinearLayout) findViewById(R.id.ll_special_local);
        tabContainer.addView(tabStrip, 0);
    }

    /**
     * Needs a non-empty activities list, because the statistic reads its first entry. The adapter
     * is set again before items are appended, and up to five pages on each side of the current one
     * are kept alive.
     */
    private void showList() {
        setLoadingEnabled(true);
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.appendItems(activities, 0);
        ActionDataManager.putInt(this,
                StatsId.parseId(activities.get(0).getActivityId())
                        + 83751000);
        tabStrip.updateFromAdapter();
        tabStrip.setGvAapter(new ActivityListAdapter(this, activities));
    }

    @Override
    public void onTabScrolled(int position, float offset, int offsetPixels) {

    }

    /**
     * Checks the position against activities before appending; a statistic is recorded only for
     * locked selections.
     */
    @Override
    public void onTabSelected(int position, boolean isLocked) {
        if (pagerAdapter != null && position >= 0
                && position < activities.size()) {
            if (activities.size() > position
                    && activities.get(position) != null && isLocked) {
                ActionDataManager.putInt(this,
                        StatsId.parseId(activities.get(position)
                                .getActivityId())
                                + 83751000);
            }
            pagerAdapter.appendItems(activities, position);
        }
    }

    @Override
    public void onTabScrollStateChanged(int state) {

    }

    /**
     * Shows the loader only while no activities are listed.
     */
    @Override
    protected void restartActivity() {
        if (activities != null && activities.size() == 0) {
            showLoading();
        }
        localTask = new RecommendedListTask(this, listId);
        localTask.setHandler(mainHandler);
        localTask.setListener(this);
        ObtainDataUtils.addPrevPageReferer(this, localTask);
        taskScheduler.execute(localTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            View container = layoutInflater.inflate(
                    R.layout.activity_special_local_list, null);
            activities = new ArrayList<ActivityOv>();
            taskScheduler = HttpTaskManager.getInstance();
            setNavigationMode(1);
            addContentView(container);
            setupMockPage();
            initViews();
            restartActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the references to views and the task; a result that arrives after this finds
     * tabContainer or localTask null in onSuccess and returns early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tabStrip != null) {
            tabStrip = null;
        }
        if (localTask != null) {
            localTask = null;
        }
        if (taskScheduler != null) {
            taskScheduler = null;
        }
        if (viewPager != null) {
            viewPager = null;
        }
        if (tabContainer != null) {
            tabContainer = null;
        }
        System.gc();
    }

    @Override
    public void onFailed(int taskId, int errorCode) {
        setLoadingEnabled(false);
    }

    /**
     * activities is replaced by the task's list, which may be null; in that case, as with an empty
     * list, loading is switched off instead of showing tabs.
     */
    @Override
    public void onSuccess(int taskId) {
        if (tabContainer == null || localTask == null) {
            return;
        }
        tabContainer.setVisibility(View.VISIBLE);
        activities = localTask.getItems();
        if (activities != null && activities.size() > 0) {
            showList();
        } else {
            setLoadingEnabled(false);
        }
    }
}
