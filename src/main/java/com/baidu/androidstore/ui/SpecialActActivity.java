/*
 * Shows one special-activity page: an optional header with the activity's cover, name and
 * description, a paged list of apps with live download progress and state, and, once the list runs
 * out, two footer banners that link to further activities. onCreate reads the launch extras into a
 * new ActivityOv, builds the views, then starts the activity-data request and, unless the start
 * source is 4, the banner request. Later pages come from the list request, which onBackExhausted
 * issues when the list asks for more rows. All three requests report back through onSuccess and
 * onFailed, which tell them apart by task id. appList and positionByKey are shared between those
 * callbacks and the progress and state callbacks, which find an app's row by its package key.
 */
package com.baidu.androidstore.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.baidu.androidstore.model.BannerInfoOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.push.NotifyActionReporter;
import com.baidu.androidstore.request.AppOperationListRequest;
import com.baidu.androidstore.request.GetMoreSpecialEntryTask;
import com.baidu.androidstore.request.ObtainActivityDataTask;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.StatsId;
import com.baidu.androidstore.ui.adapter.SpecialActAdapter;
import com.baidu.androidstore.ui.appstatus.BaseAppActivity;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.upgrade.UpgradeHelper;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.widget.OnRefreshListener;
import com.baidu.androidstore.widget.ScrollLoadMoreStatisListView;
import com.nostra13.universalimageloader.view.RecyclingImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpecialActActivity extends BaseAppActivity implements
        AdapterView.OnItemClickListener, TaskCallback, OnRefreshListener {

    /**
     * These ids are how onSuccess and onFailed tell the three requests apart, so they must stay
     * distinct.
     */
    private final int activityTaskId = 10001;
    private final int listTaskId = 10002;
    private final int bannerTaskId = 10003;

    private HttpTaskManager taskScheduler;

    private ScrollLoadMoreStatisListView listView;
    private View footerView;
    private TextView headerNameView;
    private TextView headerDescView;
    private RecyclingImageView bannerImage;
    private RecyclingImageView moreImageOne;
    private RecyclingImageView moreImageTwo;

    /**
     * Starts out with only an id and a name; the header code reads its layout, cover and
     * description once the activity-data request has succeeded.
     */
    private ActivityOv activity;
    /**
     * Rows behind the adapter, appended page by page; initViews wraps it as a synchronized list
     * because the progress and state callbacks read it as well.
     */
    private List<AppInfoOv> appList;

    // list position of each app, keyed by package and version
    private Map<String, Integer> positionByKey;
    /**
     * Latest instance of each request: onDestroy cancels whichever of them is non-null, and
     * onClick and onItemClick read their URLs as page titles.
     */
    private ObtainActivityDataTask activityTask;
    private AppOperationListRequest listTask;
    private GetMoreSpecialEntryTask bannerTask;

    /**
     * Paging position from the last activity or list response; it is null until the first success,
     * and onBackExhausted treats null as more pages to load.
     */
    private PagingConfig pageInfo = null;

    /**
     * For aid "411" nothing is launched when UpgradeHelper.tryShowUpgradeHint(context, 10) returns true.
     * The extra keys must match the ones setupMockPage reads.
     */
    public static void launch(Context context, String aid, String name,
            int startedBy) {
        if (aid != null && aid.equals("411")) {
            if (UpgradeHelper.tryShowUpgradeHint(context, 10)) {
                return;
            }
        }
        // The name is passed along so setupMockPage can show it as the title before any data
        // arrives.
        Bundle extras = new Bundle();
        extras.putString("into_list_id", aid);
        extras.putString("into_list_name", name);
        extras.putInt("start_by_who", startedBy);
        IntentLauncher.startActivityWithBundle(context, SpecialActActivity.class, extras);
    }

    /**
     * Creates activity only when extras are present; startSource falls back to 0 when the
     * start_by_who extra is absent.
     */
    private void setupMockPage() {
        if (launchIntent == null || launchIntent.getExtras() == null) {
            return;
        }
        activity = new ActivityOv();
        Bundle extras = launchIntent.getExtras();
        String id = extras.getString("into_list_id");
        String name = extras.getString("into_list_name");
        startSource = extras.getInt("start_by_who", 0);
        activity.setActivityId(id);
        activity.setName(name);
        setNavigationTitle(name);
    }

    /**
     * Sets up the list with its empty and loading view, the hidden footer that holds the two
     * banner images, and the adapter over appList. The adapter is not attached here; onSuccess
     * attaches it with the first non-empty result.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initViews() {
        listView = (ScrollLoadMoreStatisListView) findViewById(R.id.lv_special_content);
        View emptyView = findViewById(R.id.ll_empty);
        initLoading(emptyView);
        listView.setEmptyView(emptyView);
        footerView = layoutInflater.inflate(R.layout.listview_special_act_footer_more_view,
                null);
        moreImageOne = (RecyclingImageView) footerView
                .findViewById(R.id.iv_more_special_act_1);
        moreImageOne.setOnClickListener(this);
        moreImageTwo = (RecyclingImageView) footerView
                .findViewById(R.id.iv_more_special_act_2);
        moreImageTwo.setOnClickListener(this);
        // Stays hidden until onBackExhausted adds it to the list after the last page.
        footerView.setVisibility(View.GONE);
        positionByKey = Collections.synchronizedMap(new HashMap<String, Integer>());
        appList = Collections.synchronizedList(new ArrayList<AppInfoOv>());
        listAdapter = new SpecialActAdapter(this, appList, 1, this);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreListener(this, false);
        taskScheduler = HttpTaskManager.getInstance();
    }

    /**
     * Integer.valueOf throws NumberFormatException for a non-numeric activity id; when that
     * happens during creation, the catch in onCreate handles it.
     */
    private void loadBanners() {
        String activityId = activity.getActivityId();
        bannerTask = new GetMoreSpecialEntryTask(this, Integer.valueOf(activityId));
        bannerTask.setHandler(mainHandler);
        bannerTask.setTaskId(bannerTaskId);
        bannerTask.setListener(this);
        ObtainDataUtils.addPrevPageReferer(this, bannerTask);
        taskScheduler.execute(bannerTask);
    }

    /**
     * Requests the next page, starting from the pageInfo of the previous response; the list id it
     * sends is the activity's share-style value.
     */
    private void loadSpecialList() {
        listTask = new AppOperationListRequest(this);
        listTask.setTaskId(listTaskId);
        listTask.setListId(activity.getShareStyle());
        listTask.setSubLimit(10);
        listTask.setParentId(1);
        listTask.setHandler(getMainHandler());
        listTask.setListener(this);
        listTask.setPosInfo(pageInfo);
        listTask.setShowHeader(false);
        ObtainDataUtils.addPrevPageReferer(this, listTask);
        taskScheduler.execute(listTask);
    }

    /**
     * Runs when the list needs more rows. It loads another page while pages remain, or while no
     * paging info has arrived yet; otherwise it ends loading with or without the banner footer.
     */
    @Override
    public void onBackExhausted() {
        if (pageInfo == null || pageInfo.isHasMore()) {
            loadSpecialList();
        } else {
            // no more pages: show the two "more" banners once both are loaded
            if (moreImageOne.getTag() != null && moreImageTwo.getTag() != null) {
                listView.setLoadState(-1);
                // This guard keeps the footer from being added again each time the end is reached
                // after the last page; the list's own loading footer is always the first one.
                if (listView.getFooterViewsCount() <= 1) {
                    listView.addFooterView(footerView, null, false);
                    footerView.setVisibility(View.VISIBLE);
                    BannerInfoOv banner = (BannerInfoOv) moreImageOne.getTag();
                    moreImageOne.setImageUrlDiskCached(banner.getIconUrl());
                    banner = (BannerInfoOv) moreImageTwo.getTag();
                    moreImageTwo.setImageUrlDiskCached(banner.getIconUrl());
                }
            } else {
                // If either banner is missing, for example because its request failed, no footer
                // is added; a later call adds it once both tags are set.
                listView.setLoadState(2);
            }
        }
    }

    /**
     * Extra statistics are sent only for start sources 1002 and 6; for 1002 the start resource id
     * is also reported with action 3.
     */
    @Override
    public void onAppInfoShow(Context context, AppInfoOv info, View contentView) {
        super.onAppInfoShow(context, info, contentView);
        if (getStartSource() == 1002) {
            ActionDataManager.putInt(this, 82331176);
            ActionDataManager.putInt(context, 83891000 + StatsId.parseId(getStartResId()));
            NotifyActionReporter.getInstance(context).reportAction(getStartResId(), 3);
        }
        if (getStartSource() == 6) {
            ActionDataManager.putInt(this, 82331195);
            ActionDataManager.setString(this, 68131111, info.getPackageName());
        }
    }

    /**
     * Looks up the row by package key and skips indexes that fall outside appList. Only that one
     * row is redrawn through the adapter, not the whole list.
     */
    @Override
    public void onProgress(String pkgKey, int progress) {
        if (positionByKey != null && positionByKey.containsKey(pkgKey)) {
            int tmpPos = positionByKey.get(pkgKey);
            if (tmpPos >= 0 && tmpPos < appList.size()) {
                AppInfoOv entry = appList.get(tmpPos);
                entry.setProgress(progress);
                if (listAdapter != null) {
                    listAdapter.updateDownloadProgress(listView, entry, tmpPos);
                }
            }
        }
    }

    /**
     * Unlike onProgress, this also copies update info from the app manager into the entry and
     * redraws the whole list.
     */
    @Override
    public void onAppStateChanged(String pkgKey, AppState state) {
        if (positionByKey != null && positionByKey.containsKey(pkgKey)) {
            int tmpPos = positionByKey.get(pkgKey);
            if (tmpPos >= 0 && tmpPos < appList.size()) {
                AppInfoOv entry = appList.get(tmpPos);
                entry.setState(state);
                ObtainDataUtils.fillUpdateInfoFrom(appInfoManager, pkgKey, entry);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Adds the parsed activity id to a base value chosen by startSource; any source other than 1,
     * 2, 4 or 5 uses 589824. Example: startSource 2 with a parsed id of 5 gives 983040 + 5 =
     * 983045.
     */
    @Override
    public int getContentType() {
        int activityId = StatsId.parseId(activity.getActivityId());
        int contentType = 589824 + activityId;
        if (startSource == 1) {
            contentType = 917504 + activityId;
        } else if (startSource == 2) {
            contentType = 983040 + activityId;
        } else if (startSource == 4) {
            contentType = 1179648 + activityId;
        } else if (startSource == 5) {
            contentType = 1245184 + activityId;
        }
        return contentType;
    }

    /**
     * Shows the full-page loader only while no rows are listed, then fetches the activity data
     * again: the first page of apps, the header fields and the paging info.
     */
    @Override
    protected void restartActivity() {
        if (appList != null && appList.size() == 0) {
            showLoading();
        }
        activityTask = new ObtainActivityDataTask(this, activity, 2);
        activityTask.setHandler(mainHandler);
        activityTask.setTaskId(activityTaskId);
        activityTask.setListener(this);
        ObtainDataUtils.addPrevPageReferer(this, activityTask);
        taskScheduler.execute(activityTask);
    }

    /**
     * Records page-path info for the clicked view before the base class handles the click. Each
     * footer banner opens another instance of this activity for the banner's serial, with start
     * source 4, so that instance loads no banners of its own.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        String extent = null;
        // A local PageInfo, separate from the paging field that has the same name.
        PageInfo pageInfo = new PageInfo();
        if (id == R.id.fl_app_download_install) {
            pageInfo.setName("special");
            // The download button takes its title from the list request's URL when one exists, and
            // from the activity request's URL otherwise.
            if (listTask != null) {
                pageInfo.setTitle(listTask.getUrl());
            } else if (activityTask != null) {
                pageInfo.setTitle(activityTask.getUrl());
            }
            setPageInfo(pageInfo);
        } else if (id == R.id.iv_more_special_act_1) {
            if (moreImageOne.getTag() != null) {
                final BannerInfoOv banner = (BannerInfoOv) moreImageOne.getTag();
                extent = banner.getSerial();
                pageInfo.setReferer(extent)
                        .setExtra("" + banner.getType())
                        .setName("special");
                if (bannerTask != null) {
                    pageInfo.setTitle(bannerTask.getUrl());
                }
                setPageInfo(pageInfo);
                ActionDataManager.putInt(this, 82331221);
                launch(this, banner.getSerial(), banner.getName(), 4);
            }
        } else if (id == R.id.iv_more_special_act_2) {
            if (moreImageTwo.getTag() != null) {
                final BannerInfoOv banner = (BannerInfoOv) moreImageTwo.getTag();
                extent = banner.getSerial();
                pageInfo.setReferer(extent)
                        .setExtra("" + banner.getType())
                        .setName("special");
                if (bannerTask != null) {
                    pageInfo.setTitle(bannerTask.getUrl());
                }
                setPageInfo(pageInfo);
                ActionDataManager.putInt(this, 82331221);
                launch(this, banner.getSerial(), banner.getName(), 4);
            }
        }
        // Runs for every click, including banner clicks, so the base class always handles the
        // click after this method.
        super.onClick(v);
    }

    /**
     * The order matters: setupMockPage creates activity, and initViews creates the list, the map
     * and the scheduler that restartActivity and loadBanners use. Any exception is printed, and
     * the page stays as far as it got.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            View container = layoutInflater
                    .inflate(R.layout.activity_special_act, null);
            setNavigationMode(1);
            addContentView(container);
            setupMockPage();
            initViews();
            restartActivity();
            if (startSource != 4) {
                loadBanners();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports list statistics keyed by the activity id, then releases the rows and cancels any
     * pending requests. With positionByKey set to null, later progress and state callbacks do
     * nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.reportStats(this, 69171000 + StatsId.parseId(activity.getActivityId()));
            listView = null;
        }
        if (bannerImage != null) {
            bannerImage.setImageDrawable(null);
        }
        bannerImage = null;
        if (appList != null) {
            appList.clear();
            appList = null;
        }
        if (positionByKey != null) {
            positionByKey.clear();
            positionByKey = null;
        }
        if (activityTask != null) {
            taskScheduler.cancelTask(activityTask);
            activityTask = null;
        }
        if (bannerTask != null) {
            taskScheduler.cancelTask(bannerTask);
            bannerTask = null;
        }
        if (listTask != null) {
            taskScheduler.cancelTask(listTask);
            listTask = null;
        }
        listAdapter = null;
    }

    /**
     * A banner failure only hides the footer. Any other failure passes setLoadingEnabled whether
     * rows exist, then sets the list's load state to 1.
     */
    @Override
    public void onFailed(int taskId, int errorCode) {
        if (taskId == bannerTaskId) {
            footerView.setVisibility(View.GONE);
        } else {
            if (appList != null && appList.size() > 0) {
                setLoadingEnabled(true);
            } else {
                setLoadingEnabled(false);
            }
            listView.setLoadState(1);
        }
    }

    /**
     * Does nothing while refreshState reports 1 or 3. Otherwise it hands the tap to
     * installClickHandler, records page-path info, picks a start id from startSource, and opens
     * either Google Play, for ignored entries when it is installed, or the app detail page.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Taking the item through parent's adapter accounts for the header row; the header was
        // added with null data, so tapping it yields null and the check below skips it.
        AppInfoGroupOv group = (AppInfoGroupOv) parent.getAdapter().getItem(position);
        if (group != null) {
            int state = group.refreshState();
            if (state != 1 && state != 3) {
                // Start id: source 1 gives 7, 4 gives 21, 5 gives 33 and 36 keeps 36; any other
                // source gives 18, so startSource 0 maps to 18.
                int startId = 36;
                PageInfo pageInfo = new PageInfo();
                installClickHandler.handleItemClick(this, view, group, position);
                pageInfo.setReferer("" + group.getOffset())
                        .setName("special");
                if (activityTask != null) {
                    pageInfo.setTitle(activityTask.getUrl());
                }
                setPageInfo(pageInfo);
                if (startSource == 1) {
                    startId = 7;
                } else if (startSource == 4) {
                    startId = 21;
                } else if (startSource == 5) {
                    startId = 33;
                } else if (startSource != 36) {
                    startId = 18;
                }
                if (ObtainDataUtils.isGooglePlayInstalled(this) && group.isIgnored()) {
                    ActionDataManager.setString(this, 68131191, group.getPackageName());
                    IntentLauncher.openGooglePlay(group.getSummary(), this);
                } else {
                    AppDetailActivity.start(this, group.getDocId(), group.getPackageName(),
                            startId, activity.getActivityId(), startSource, startResId,
                            position);
                }
            }
        }
    }

    /**
     * Redraws the rows on return so they show state changes made while another screen was open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A banner result only stores the two banners as image tags, which onBackExhausted and onClick
     * read later. An activity or list result appends its apps to appList, records each app's index
     * in positionByKey, and attaches the adapter with the first data.
     */
    @Override
    public void onSuccess(int taskId) {
        try {
            listView.setStatEnable(true);
            if (taskId == bannerTaskId) {
                moreImageOne.setTag(bannerTask.getFirstBanner());
                moreImageTwo.setTag(bannerTask.getSecondBanner());
            } else {
                List<AppInfoOv> apps = null;
                if (taskId == activityTaskId) {
                    apps = activityTask.getAppInfos();
                    // A non-empty activity result replaces all rows and indexes, so a refresh
                    // doesn't duplicate them; an empty result leaves the current rows in place.
                    if (apps != null && apps.size() > 0) {
                        appList.clear();
                        if (positionByKey != null) {
                            positionByKey.clear();
                        }
                    }
                    pageInfo = activityTask.getAppListInfo();
                    // The header is built only once, and only for layout 1.
                    if (activity.getLayout() == 1 && listView.getHeaderViewsCount() == 0) {
                        View headerView = layoutInflater.inflate(
                                R.layout.listview_special_act_header_view,
                                null);
                        bannerImage = (RecyclingImageView) headerView
                                .findViewById(R.id.iv_special_header_banner);
                        headerDescView = (TextView) headerView
                                .findViewById(R.id.tv_specail_header_desc);
                        headerNameView = (TextView) headerView
                                .findViewById(R.id.tv_specail_header_name);
                        listView.addHeaderView(headerView, null, false);
                        String url = activity.getCover();
                        // The cover image is hidden when its URL is empty or the screen is large.
                        if (TextUtils.isEmpty(url) || DeviceUtils.isLargeScreen()) {
                            bannerImage.setVisibility(View.GONE);
                        } else {
                            bannerImage.setVisibility(View.VISIBLE);
                            bannerImage.setImageUrlDiskCached(url);
                        }
                        String text = activity.getDescription();
                        if (!TextUtils.isEmpty(text)) {
                            headerDescView.setText(text);
                        } else {
                            headerDescView.setVisibility(View.GONE);
                        }
                        text = activity.getName();
                        if (!TextUtils.isEmpty(text)) {
                            headerNameView.setText(text);
                        } else {
                            headerNameView.setVisibility(View.GONE);
                        }
                    }
                    String title = activity.getName();
                    if (!TextUtils.isEmpty(title)) {
                        setNavigationTitle(title);
                    }
                    ActionDataManager.putInt(this, 83751000 + StatsId.parseId(activity.getActivityId()));
                } else {
                    apps = listTask.getApps();
                    pageInfo = listTask.getPosInfo();
                }
                if (apps != null && apps.size() > 0) {
                    setLoadingEnabled(true);
                    final int size = apps.size();
                    for (int i = 0; i < size; i++) {
                        AppInfoOv info = apps.get(i);
                        int versionCode = info.getVersionCode();
                        String packageName = info.getPackageName();
                        // Apps with no package name or a negative version code are still listed,
                        // but they get no index and so receive no progress or state updates.
                        if (!TextUtils.isEmpty(packageName) && versionCode >= 0) {
                            String pkgKey = AppManagerUtils.buildPackageKey(
                                    packageName, versionCode);
                            if (positionByKey != null
                                    && !TextUtils.isEmpty(pkgKey)) {
                                // The index is taken before the add, so it equals the row's
                                // position: with 10 rows already listed, the next app maps to 10.
                                positionByKey.put(pkgKey, appList.size());
                            }
                        }
                        appList.add(apps.get(i));
                    }
                    if (listAdapter != null) {
                        // The adapter is attached only once; later pages only notify it.
                        if (listView.getAdapter() == null) {
                            listView.setAdapter(listAdapter);
                        }
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    setLoadingEnabled(false);
                }
                listView.setLoadState(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setLoadingEnabled(false);
        }
    }
}
