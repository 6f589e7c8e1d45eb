/*
 * Runs a list panel of apps with updates. It listens for app cache, state and progress changes and
 * reloads the update data into a loader. The loaded items are split into two sections by update
 * flag and handed to an UpdateAdapter, with a title showing the total size. Row actions arrive in
 * onItemAction as integer codes. They start or redo downloads after a download-limit check,
 * install finished downloads, toggle the ignore state, open the detail screen, or expand and
 * collapse a row. The constructor registers three listeners and onDestroy removes the same three.
 * The updateApps and ignoredApps lists are rebuilt on each data reload and read by the statistics
 * and item-type lookups.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppInstallChecker;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.CacheListener;
import com.baidu.androidstore.appmanager.ProgressListener;
import com.baidu.androidstore.appmanager.UpdateFlag;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.data.AppDataSource;
import com.baidu.androidstore.data.AppListLoader;
import com.baidu.androidstore.downloads.DownloadStatus;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.statistics.download.DownloadStatsHelper;
import com.baidu.androidstore.statistics.usertype.UserTypeManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.AppUpdateActivity;
import com.baidu.androidstore.ui.adapter.AppListCallback;
import com.baidu.androidstore.ui.adapter.BaseAppAdapter;
import com.baidu.androidstore.ui.adapter.ItemChangeListener;
import com.baidu.androidstore.ui.adapter.UpdateAdapter;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.ui.notification.NotificationHelper;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ExpandableTextView;
import com.baidu.androidstore.widget.OnStateChangedListener;
import com.baidu.androidstore.widget.PinnedSectionListView2;
import com.baidu.androidstore.widget.SmoothListView;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements the adapter callback, item change and state change interfaces so row actions,
 * selections and state events from the adapter and list are handled by this panel.
 */
public class UpdateFragment extends BaseListPanel implements AppListCallback, ItemChangeListener,
        OnStateChangedListener {

    static final String TAG = UpdateFragment.class.getSimpleName();

    /**
     * Same object as listView, cast in initPinnedHeader; it stays null until onPrepare has run, so
     * action code 11 depends on that order.
     */
    protected PinnedSectionListView2 pinnedListView;

    // 升级管理控制类
    protected final AppManager appManager;

    // app变更注册回调
    private final AppStateManager appChangeRegistry;

    // 升级管理数据加载器
    private final AppListLoader updateDataLoader;

    // 需要升级的应用
    private ArrayList<AppUpdateInfo> updateApps;

    // 其余的应用
    private ArrayList<AppUpdateInfo> ignoredApps;

    /**
     * A cache change triggers a full reload through refreshList(true); the exception is caught and
     * printed so a failing refresh does not propagate back into the registry's notifier.
     */
    private final CacheListener appInstallObserver = new CacheListener() {
        @Override
        public void onCacheChanged(int changedPkgSize) {
            try {
                refreshList(true);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Any app state change also reloads the data and rebuilds both sections.
     */
    private final AppStateChangeListener appPackageObserver = new AppStateChangeListener() {
        @Override
        public void onAppStateChanged(String pkgName, AppState pkgState) {
            try {
                refreshList(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Progress ticks only redraw the current rows: refreshList(false) skips the reload and just
     * notifies the adapter, which keeps frequent progress events cheap.
     */
    private final ProgressListener appRemovedObserver = new ProgressListener() {
        @Override
        public void onProgress(String pkgName, int pkgProgress) {
            try {
                refreshList(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Last first-time ignore hint shown by ignoreAppUpdate; dismissClickListener closes it, and it
     * stays null until such a hint has been shown.
     */
    Dialog ignoreDialog;

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (ignoreDialog != null) {
                ignoreDialog.dismiss();
            }
        }
    };

    /**
     * 升级tab初始化
     */
    public UpdateFragment(Context context, ViewGroup parent) {
        // The base constructor runs first, so the inherited context used in the next statement is
        // already set.
        super(context, parent);

        // 开启扫描
        AppInstallManager.getInstance(this.context).startScan();

        // 获取升级管理单例
        appManager = AppManager.getInstance(context);
        // The three listeners added on this shared registry are the same instances that onDestroy
        // removes.
        appChangeRegistry = AppStateManager.getInstance(context);
        // 注册监听器
        appChangeRegistry.addCacheListener(appInstallObserver);

        appChangeRegistry.addStateListener(appPackageObserver);

        appChangeRegistry.addProgressListener(appRemovedObserver);

        // 初始化升级管理数据加载器
        AppDataSource dataSource = new AppDataSource(appManager.getUpdateApps());
        // The loader wraps a data source built from the manager's current update map; its
        // refresh() output feeds splitUpdateApps, updateAllApps and onActionClick.
        updateDataLoader = new AppListLoader(context, dataSource);

        // 初始化数据
        initData();

        // Clears any pending update notification once the panel has been built.
        NotificationHelper.cancelUpdateNotification(this.context);

        //扫描已经安装的app
        appManager.scanInstalledApps();
    }

    /**
     * Resets both section lists, sets the button label, then does a full reload before reporting
     * statistics; refreshRecommendFlags must come after refreshList because it reads the lists
     * that the reload rebuilds.
     */
    protected void initData() {

        // Assigned here so both lists are non-null even before splitUpdateApps replaces them.
        updateApps = new ArrayList<AppUpdateInfo>();
        ignoredApps = new ArrayList<AppUpdateInfo>();

        actionButton.setText(R.string.tab_action_update_all);

        refreshList(true);

        refreshRecommendFlags();
    }

    /**
     * 根据应用更新标识上报推荐统计
     */
    private void refreshRecommendFlags() {
        // For each app in updateApps, records its signMd5 under a fixed statistic id chosen by its
        // update flag; other flags record nothing. Example: three update apps flagged frequent,
        // important and default, plus two ignored apps, give two setString calls and one
        // putIntPair with 2.
        if (null != updateApps && !updateApps.isEmpty()) {
            for (AppUpdateInfo info : updateApps) {
                switch (info.getUpdateFlag()) {
                    case APP_UPDATE_FREQUENTLY_USER:
                        ActionDataManager.setString(context, 68131205, info.getSignMd5());
                        break;
                    case APP_UPDATE_IMPORT_UPDATE:
                        ActionDataManager.setString(context, 68131323, info.getSignMd5());
                        break;
                    case APP_UPDATE_RECENTLY_USER:
                        ActionDataManager.setString(context, 68131206, info.getSignMd5());
                        break;
                    default:
                        break;
                }
            }
            // The ignored count is reported only when updateApps is non-empty.
            if (null != ignoredApps) {
                ActionDataManager.putIntPair(context, 82331306, ignoredApps.size());
            }
        } else {
            // Reached both when updateApps is null and when it is empty.
            Logger.debug(TAG, "refreshUpdateRecommonFlag error  updateApps is null");
        }
    }

    /**
     * The finished/empty layout is added as a list header, so it sits above all rows; its finished
     * views start hidden.
     */
    @Override
    protected void onPrepare() {
        emptyView = LayoutInflater.from(context).inflate(R.layout.no_result_update_layout, null,
                true);
        listView.addHeaderView(emptyView);
        setUpdateAllFinished(false);
        initPinnedHeader();
    }

    /**
     * Shows or hides the three finished views together; the only call here passes false, so they
     * stay hidden.
     */
    private void setUpdateAllFinished(boolean isfinished) {
        emptyView.findViewById(R.id.icon_update_all_finish)
                .setVisibility(isfinished ? View.VISIBLE : View.GONE);
        emptyView.findViewById(R.id.tv_update_all_finish_title)
                .setVisibility(isfinished ? View.VISIBLE : View.GONE);
        emptyView.findViewById(R.id.tv_update_all_finish)
                .setVisibility(isfinished ? View.VISIBLE : View.GONE);

    }

    protected void initPinnedHeader() {
        // listView must be both a PinnedSectionListView2 and a SmoothListView, since both casts
        // are made on it.
        pinnedListView = (PinnedSectionListView2) listView;
        // Inflated with the list as parent but not attached, so the pinned header gets the list's
        // layout params without becoming a child.
        View frozenSectionHeader = LayoutInflater.from(context).inflate(
                R.layout.listview_update_group_item, pinnedListView, false);
        pinnedListView.setPinnedHeaderView(frozenSectionHeader);
        ((SmoothListView) pinnedListView).setOnDismissCallback(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.info("UpdateTabController", "onItemClick");
        // getItemAtPosition counts header views, so the empty-view header added in onPrepare
        // yields null data and fails the instanceof check below.
        Object object = listView.getItemAtPosition(position);
        if (object instanceof AppUpdateInfo) {
            // Only real update rows reach onItemAction, with code 7, which opens the detail page.
            onItemAction(view, position, 7, object);
        }
    }

    @Override
    public BaseAppAdapter createAdapter() {
        // Passes this panel twice to the adapter constructor so row events come back here.
        return new UpdateAdapter(context, listView, this, this);
    }

    /**
     * Left empty; data arrives through the registry listeners and refreshList instead.
     */
    @Override
    public void loadData() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Removes exactly the listener instances added in the constructor, then clears the per-item
     * expand flag so rows reopen collapsed.
     */
    @Override
    public void onDestroy() {
        // 注销监听器
        appChangeRegistry.removeCacheListener(appInstallObserver);

        appChangeRegistry.removeStateListener(appPackageObserver);

        appChangeRegistry.removeProgressListener(appRemovedObserver);

        // 重置所有展开标志
        resetExpandFlags();
    }

    /**
     * Walks every loaded item and picks an action from its state. Idle apps download unless they
     * need a newer SDK. Failed apps download again. Finished apps with their file present show a
     * dialog when they are upgrades or ignored, and install otherwise. Finished apps whose file is
     * gone download again. Items in any other state are left alone.
     */
    public void updateAllApps() {
        // Limits the unsupported-SDK dialog to one per bulk run: with three idle apps that each
        // need a newer SDK, one dialog shows and none of the three downloads.
        boolean needAlert = true;
        Collection<AppUpdateInfo> apps = updateDataLoader.getItems();
        for (AppUpdateInfo app : apps) {
            if (app.isIdle()) {
                if (app.minSdk > Build.VERSION.SDK_INT) {// 当前系统版本低于应用支持的版本
                    // 只需弹出一次即可
                    if (needAlert) {
                        UiUtils2.createUnsupportedSdkDialog(context).show();
                        needAlert = false;
                    }
                } else { // 当前系统版本不低于应用支持的最低版本
                    UiUtils2.noOp(context);
                    // 启动下载
                    appManager.startDownload(app);
                }

            } else if (app.isFailed()) {
                // 如果应用状态为失败，启动下载
                appManager.startDownload(app);
            } else if (app.isDownloadComplete()) {
                if (app.isSaveFileExists()) {
                    if (app.isUpgrade()) {
                        // The dialog callback captures this iteration's app, so each dialog's
                        // button restarts the download of its own app.
                        UiUtils2.createPackageBrokenDialog(context, app,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        UiUtils2.noOp(context);
                                        // 启动下载
                                        appManager.startDownload(app);
                                    }
                                }).show();
                    } else if (app.isIgnored()) {
                        UiUtils2.createSignConflictDialog(context, app,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 启动下载
                                        UiUtils2.noOp(context);
                                        appManager.startDownload(app);
                                    }
                                }).show();
                    } else {
                        // Installs the finished download directly, with no dialog.
                        AppManagerUtils.installDownloadedApp(context, app, true);
                    }
                } else {
                    UiUtils2.noOp(context);
                    appManager.startDownload(app);
                }
            }
        }

        // Reports the whole collection, including items that were skipped or only got a dialog.
        DownloadStatsHelper.reportBulkClick(context, apps);
    }

    /**
     * 一键更新前检查下载限制
     */
    private void updateAppWithPrompt(Context context, long allUpdateSize, String allUpdatePackageNames) {
        // Checks the summed size with the install flag false. If allowed, it counts the click and
        // updates everything. Otherwise it shows the limit dialog, whose continue button does the
        // same and also records the joined package names. The context parameter shadows the field,
        // so the click counter uses UpdateFragment.this.context.
        if (AppInstallChecker.isDownloadAllowed(context, allUpdateSize, false)) {
            ActionDataManager.putInt(UpdateFragment.this.context, 82331054);
            updateAllApps();
        } else {
            // Single-app wording depends on the loader's item count, not on how many items went
            // into the size total; one loaded item gives the single-app dialog.
            final boolean isSingleApp = (updateDataLoader.getItems().size() == 1);

            // 弹出下载限制对话框
            UiUtils2.createDownloadLimitDialog(context, AppInstallChecker.getDownloadLimit(context),
                    isSingleApp, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActionDataManager.putInt(UpdateFragment.this.context, 82331054);
                            updateAllApps();
                            Logger.debug(TAG, "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340"
                                    + allUpdatePackageNames);
                            ActionDataManager.setString(context, 68131340, allUpdatePackageNames);
                        }
                    }).show();
        }
    }

    /**
     * 折叠详情
     */
    private void collapseDetail(View view) {
        // Forces the collapsed look (one line, arrow visible, action bar hidden) without calling
        // toggle() and without touching the item's flag; the action 11 caller clears the flag
        // itself.
        ExpandableTextView tvUpdateDetail = (ExpandableTextView) view
                .findViewById(R.id.tv_app_list_detail_brief);
        ImageView ivUpdateDetailMore = (ImageView) view
                .findViewById(R.id.iv_app_action_detail_more_up);
        RelativeLayout llAction = (RelativeLayout) view.findViewById(R.id.ll_app_action_update_more);
        tvUpdateDetail.setMaxLines(1);
        ivUpdateDetailMore.setVisibility(View.VISIBLE);
        llAction.setVisibility(View.GONE);
    }

    /**
     * 切换详情展开状态
     */
    private void toggleDetailExpand(View view, AppUpdateInfo item) {
        ExpandableTextView tvUpdateDetail = (ExpandableTextView) view
                .findViewById(R.id.tv_app_list_detail_brief);
        ImageView ivUpdateDetailMore = (ImageView) view
                .findViewById(R.id.iv_app_action_detail_more_up);
        RelativeLayout llAction = (RelativeLayout) view.findViewById(R.id.ll_app_action_update_more);
        // toggle() runs first; the branch below then follows the item's autoInstall flag, which
        // acts as the expanded marker here. True means the row is currently expanded, so it
        // collapses.
        tvUpdateDetail.toggle();
        if (item.isAutoInstall()) { // 折叠态
            item.setAutoInstall(false);
            tvUpdateDetail.setMaxLines(1);
            ivUpdateDetailMore.setVisibility(View.VISIBLE);
            llAction.setVisibility(View.GONE);
        } else { // 展开态
            // Expanding stores true on the item, allows up to 100 lines, swaps the arrow for the
            // action bar, and counts the expansion; collapsing records nothing.
            item.setAutoInstall(true);
            tvUpdateDetail.setMaxLines(100);
            ivUpdateDetailMore.setVisibility(View.GONE);
            llAction.setVisibility(View.VISIBLE);

            ActionDataManager.putInt(context, 82331259);
        }
    }

    /**
     * 忽略应用更新
     */
    private void ignoreAppUpdate(AppUpdateInfo app) {
        // Marks the package ignored in the manager, stamps the current time, then persists the
        // item; the stamp is set before saveUpdateInfo so the saved copy carries it.
        appManager.ignoreUpdate(app.packageId);
        app.setInstalledTime(System.currentTimeMillis());
        appManager.saveUpdateInfo(app);

        // 首次忽略时弹出提示
        if (!(AppConfig.getInstance(context).isIgnoreUpdateHasShow())) {
            // The hint shows only while the AppConfig flag is unset; setting it right after means
            // later ignores skip the dialog.
            ignoreDialog = UiUtils2.createCustomViewDialog(context, 0,
                    R.layout.dialog_click_ignore_update, dismissClickListener);
            ignoreDialog.show();
            AppConfig.getInstance(context).setIgnoreUpdateHasShow(true);
        }
    }

    /**
     * 获取升级列表条目类型
     */
    private int getUpdateItemType(AppUpdateInfo app) {
        // 25 is returned for null and for anything no branch below claims. 26 means the app is in
        // updateApps. 27 means it is not in updateApps and ignoredApps holds it. Any other app
        // falls through to the manager's ignored map, and gets 46 only if its package key is
        // there.
        int type = 25;
        if (null == app) {
            return type;
        }
        // updateApps is checked first, so an app found in both lists gets 26; contains relies on
        // AppUpdateInfo.equals.
        if (null != updateApps && updateApps.contains(app)) {
            type = 26;
        } else if (null != ignoredApps && ignoredApps.contains(app)) {
            type = 27;
        } else if (null != appManager) {
            if (appManager.getIgnoredApps().containsKey(app.getPackageIdKey())) {
                // 已忽略列表
                type = 46;
            }
        }

        return type;
    }

    /**
     * 检查下载限制后开始下载更新
     */
    final void startUpdateApp(Context context, AppUpdateInfo info) {
        // The limit dialog appears only when the download is not allowed and the item is not
        // paused. A paused item over the limit resumes directly. The continue button downloads the
        // app and records its package name.
        if (!AppInstallChecker.isDownloadAllowed(context, info.getSize(), info.hasInstallFlag())
                && info.getStatus() != DownloadStatus.PAUSE) {
            UiUtils2.createDownloadLimitDialog(context, AppInstallChecker.getDownloadLimit(context), true,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UiUtils2.noOp(UpdateFragment.this.context);
                            appManager.startDownload(info);
                            Logger.debug(TAG,
                                    "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_" + info.getPackageName());
                            ActionDataManager.setString(context, 68131340, info.getPackageName());
                        }
                    }).show();
        } else {
            // Allowed or paused items download at once, with the same noOp call as the dialog
            // path.
            UiUtils2.noOp(UpdateFragment.this.context);
            appManager.startDownload(info);
        }
    }

    /**
     * 检查下载限制后重新下载
     */
    public void installUpdate(Context context, AppUpdateInfo info) {
        // Same gating as startUpdateApp, but both paths call redownload and skip noOp; action
        // codes 1 and 2 come here.
        if (!AppInstallChecker.isDownloadAllowed(context, info.getSize(), info.hasInstallFlag())
                && info.getStatus() != DownloadStatus.PAUSE) {
            UiUtils2.createDownloadLimitDialog(context, AppInstallChecker.getDownloadLimit(context), true,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            appManager.redownload(info);
                            Logger.debug(TAG,
                                    "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_" + info.getPackageName());
                            ActionDataManager.setString(context, 68131340, info.getPackageName());
                        }
                    }).show();
        } else {
            appManager.redownload(info);
        }
    }

    @Override
    public void onScrollStateChanged(int position) {
        // The parameter is used as an adapter index; an out-of-range value skips the toggle, but
        // the full refresh below still runs.
        if (position < adapter.getCount()) {
            // The cast assumes the row at this index holds an AppUpdateInfo.
            AppUpdateInfo item = (AppUpdateInfo) adapter.getItem(position);
            // 已忽略则取消忽略，否则忽略
            if (item.isBlocked()) {
                // A blocked item has its ignore cancelled, and any other item is ignored, so each
                // call flips the row between the two sections after the reload.
                appManager.cancelIgnoreUpdate(item.packageId);
            } else {
                ignoreAppUpdate(item);
            }
            ActionDataManager.setString(context, 68131030, item.packageName);
        }
        refreshList(true);
    }

    /**
     * Sums size and package names over items that are neither download-complete nor dirtyFlag.
     * Example: A at 10 MB not downloaded, B complete and C dirty give size 10 MB and names "_A". A
     * zero total, from an empty list or only complete or dirty items, opens a confirm dialog.
     * Otherwise the limit check runs.
     */
    @Override
    public void onActionClick(View view) {
        // 统计所有升级应用的大小和所有升级应用的包名
        long allUpdateSize = 0;
        // Each name is appended with a leading "_", so any non-empty result starts with "_".
        StringBuilder allUpdatePackageNames = new StringBuilder("");
        AppUpdateInfo app;
        for (Iterator<AppUpdateInfo> itor = updateDataLoader.getItems().iterator(); itor.hasNext(); ) {
            app = itor.next();
            if (!app.isDownloadComplete() && !app.dirtyFlag) {
                allUpdateSize += app.getSize();
                allUpdatePackageNames.append("_").append(app.getPackageName());
            }
        }
        Logger.debug(TAG, "allUpdateSize=" + allUpdateSize + " allUpdatePackageNames="
                + allUpdatePackageNames);

        if (allUpdateSize == 0) {
            // OK runs updateAllApps, which installs the finished items; Cancel does nothing.
            new StoreDialogBuilder(context)
                    .setIcon(R.drawable.dialog_orange_icon)
                    .setTitle(R.string.alert_dialog_title)
                    .setMessage(R.string.message_update_all_apps)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActionDataManager.putInt(context, 82331054);
                            updateAllApps();
                        }
                    })
                    .setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
        } else {
            updateAppWithPrompt(context, allUpdateSize, allUpdatePackageNames.toString());
        }
    }

    @Override
    public void onItemAction(final View view, final int position, int action, Object item) {
        // The cast assumes item is an AppUpdateInfo; signMd5 is read up front for the code 6
        // statistics.
        final AppUpdateInfo info = (AppUpdateInfo) item;
        final String signMd5 = info.getSignMd5();

        switch (action) {
            // Code 0 unhides the item and persists it.
            case 0:
                ActionDataManager.putInt(context, 82331051);
                info.setHidden(false);
                appManager.saveUpdateInfo(info);
                break;
            // Code 1 marks the user type as updated before redownloading; code 2 only counts and
            // redownloads.
            case 1:
                ActionDataManager.putInt(context, 82331052);
                // 更新时设置“已更新应用被标记”
                UserTypeManager.getInstance(context).markUpdated(true);
                installUpdate(context, info);
                break;
            case 2:
                ActionDataManager.putInt(context, 82331053);
                installUpdate(context, info);

                break;
            case 6:
                DownloadStatsHelper.reportClick(context, info);
                // Extra count only when hosted by AppUpdateActivity with start source 1.
                if (context instanceof AppUpdateActivity &&
                        ((AppUpdateActivity) (context)).getStartSource() == 1) {
                    ActionDataManager.putInt(context, 82331169);
                }
                // getUpdateItemType only returns 25, 26, 27 or 46, so each result has a case; 46
                // records just the string.
                switch (getUpdateItemType(info)) {
                    case 25:
                        ActionDataManager.putInt(context, 82331144);
                        ActionDataManager.setString(context, 68131090, signMd5);
                        break;
                    case 26:
                        ActionDataManager.putInt(context, 82331145);
                        ActionDataManager.setString(context, 68131091, signMd5);
                        break;
                    case 27:
                        ActionDataManager.putInt(context, 82331146);
                        ActionDataManager.setString(context, 68131092, signMd5);
                        break;
                    // 已忽略列表
                    case 46:
                        ActionDataManager.setString(context, 68131207, signMd5);
                        break;
                }

                // The finished path records the app id under one of two ids by the background
                // flag. An upgrade shows the broken-package dialog, whose confirm goes through
                // startUpdateApp and its limit check. A non-ignored app installs. An ignored app
                // shows the sign-conflict dialog.
                if (info.isDownloadComplete() && info.isSaveFileExists()) {
                    if (info.isBackgroundDownloaded()) {
                        ActionDataManager.setString(context, 68131324, info.getAppId());
                    } else {
                        ActionDataManager.setString(context, 68131214, info.getAppId());
                    }

                    if (info.isUpgrade()) {
                        UiUtils2.createPackageBrokenDialog(context, info,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startUpdateApp(context, info);
                                    }
                                }).show();
                    } else {
                        if (!info.isIgnored()) {
                            AppManagerUtils.installDownloadedApp(context, info, true);
                        } else {
                            UiUtils2.createSignConflictDialog(context, info,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Unlike the bulk path, which downloads again,
                                            // confirming here starts uninstalling the installed
                                            // package and registers the saved file path as its
                                            // redirect.
                                            AppManagerUtils.startUninstallIntent(context,
                                                    info.packageName);
                                            AppInstallManager.getInstance(context).putRedirect(
                                                    info.packageName, info.savePath);
                                            if (info.isBackgroundDownloaded()) {
                                                // 安装签名冲突，点击卸载时记录
                                                DownloadStatsCounter.getInstance(context).recordClickPid(
                                                        info);
                                            }
                                        }
                                    }).show();
                        }
                    }
                } else {
                    // Unfinished items re-check the SDK and then go through startUpdateApp.
                    ActionDataManager.setString(context, 68131213, info.getAppId());
                    // 需要再次判断sdk支持版本是否匹配
                    Logger.debug(TAG, "onItemAction getMinSdk=" + info.getMinSdk());
                    if (info.getMinSdk() > Build.VERSION.SDK_INT) {// 当前系统版本低于应用支持的版本
                        UiUtils2.createUnsupportedSdkDialog(context).show();
                    } else { // 当前系统版本不低于应用支持的最低版本
                        startUpdateApp(context, info);
                    }

                }
                break;
            // 点击item,去详情页
            case 7:

                // 记录页面路径
                PagePathManager.getInstance().getCurrentPage().setInfo(new PageInfo("updateManager", "local://updateManager", ""));
                // The page path is set before the detail activity starts; the item type, an empty
                // string and the row position go with it.
                AppInfoOv build = info.toAppInfo();
                AppDetailActivity.start(context, build.getDocId(), build.getPackageName(), getUpdateItemType(info),
                        "", position);
                break;
            // Code 11 asks the SmoothListView to dismiss the row view, clears the expand flag and
            // collapses the row's views.
            case 11:

                ActionDataManager.putInt(context, 82331049);

                ((SmoothListView) pinnedListView).dismissItem(view, position);
                info.setAutoInstall(false);
                collapseDetail(view);
                break;

            // Code 13 flips the row between expanded and collapsed; all other codes only reach the
            // log below.
            case 13:
                toggleDetailExpand(view, info);
                break;
            default:
                break;
        }

        Logger.debug(TAG, "onItemAction : action = " + action);
    }

    @Override
    public void onItemSelected(Object obj, int position, boolean selected) {
    }

    /**
     * Looks the package up in the manager and scrolls only when the adapter returns a position of
     * 0 or more; an unknown package, a -1 position or missing views leave the list unchanged.
     */
    @Override
    public void selectApp(String pkgName) {
        AppUpdateInfo info = appManager.getUpdateInfo(pkgName);
        if (info != null && adapter != null && listView != null) {
            int position = ((UpdateAdapter) adapter).getItemPosition(info);
            if (position > -1) {
                listView.setSelection(position);
            }
        }
    }

    /**
     * 重置展开标志
     */
    private void resetExpandFlags() {
        // Clears the expand flag on every item in both manager maps; any exception is swallowed,
        // which ends the reset without reaching onDestroy's caller.
        try {
            // 升级应用
            ConcurrentHashMap<String, AppUpdateInfo> updates = AppManager.getInstance(context).getUpdateApps();
            if (updates != null) {
                AppUpdateInfo item = null;
                for (Iterator<AppUpdateInfo> i = updates.values().iterator(); i.hasNext(); ) {
                    item = i.next();
                    Logger.debug(TAG, "onResetUpdateExpantFlag : update");
                    item.setAutoInstall(false);
                }
            }
            // 忽略应用
            ConcurrentHashMap<String, AppUpdateInfo> ignores = AppManager.getInstance(context).getIgnoredApps();
            if (ignores != null) {
                AppUpdateInfo item = null;
                for (Iterator<AppUpdateInfo> i = ignores.values().iterator(); i.hasNext(); ) {
                    item = i.next();
                    Logger.debug(TAG, "onResetUpdateExpantFlag : ignore");
                    item.setAutoInstall(false);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 刷新更新大小标题及空视图
     */
    private void refreshTitle() {
        // Builds the title from the manager's formatted total update size, styles the size part,
        // then hands it to updateAppSize.
        Resources res = context.getResources();
        String text = res.getString(R.string.tab_show_update_size,
                UiUtils2.formatSize(appManager.getTotalUpdateSize()));
        // The coloured, resized span runs from just after the first space to the end of the text.
        // For "Total 12 MB", start is 6 and end is 11, so "12 MB" is styled. With no space, indexOf
        // gives -1, start is 0 and the whole text is styled.
        int start = text.indexOf(' ') + 1;
        int end = text.length();
        SpannableString styledResults = new SpannableString(text);
        int color = res.getColor(R.color.color_green_num);
        int size = res.getDimensionPixelSize(R.dimen.dimen_downloading_size);
        // Both spans cover the same range; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
        // edge outside the styling.
        styledResults.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledResults.setSpan(new AbsoluteSizeSpan(size), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        updateAppSize(styledResults);
    }

    /**
     * 设置标题文字、按钮区与空视图的显示
     *
     * @param styledResults
     */
    private void updateAppSize(SpannableString styledResults) {
        // 更新列表
        infoText.setText(styledResults);
        // The button area follows hasPendingUpdates while the empty view follows getUpdateCount;
        // the two checks are separate.
        buttonLayout.setVisibility((appManager.hasPendingUpdates() ? View.VISIBLE : View.GONE));
        if (emptyView != null && appManager != null) {
            if (appManager.getUpdateCount() == 0) {
                setEmptyViewVisible(true);
            } else {
                setEmptyViewVisible(false);
            }
        }
    }

    protected ViewStub updateEmptyStub;

    protected View updateEmptyView;

    /**
     * Inflates the no-result stub and then the nested update stub only once each, since a ViewStub
     * can be inflated only once. The non-null rootView and updateEmptyStub fields mark that this
     * has been done. The update empty view and the action panel are always shown opposite to each
     * other.
     */
    private void setEmptyViewVisible(boolean flag) {
        if (rootView == null) {
            rootView = noResultStub.inflate();
            View defaultView = rootView
                    .findViewById(R.id.no_result_default);
            defaultView.setVisibility(View.GONE);
        }
        if (null == updateEmptyStub) {
            updateEmptyStub = (ViewStub) rootView
                    .findViewById(R.id.no_result_update_viewstub);
            updateEmptyView = updateEmptyStub.inflate();
        }
        updateEmptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        actionPanel.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    /**
     * 按更新标识拆分更新列表：标识高于默认值的放入updateApps，其余放入ignoredApps
     */
    private void splitUpdateApps() {
        // Fresh lists on each call, so lists handed to the adapter earlier are not changed. Loader
        // order is kept.
        updateApps = new ArrayList<AppUpdateInfo>();
        ignoredApps = new ArrayList<AppUpdateInfo>();
        Collection<AppUpdateInfo> apps = updateDataLoader.getItems();
        for (AppUpdateInfo app : apps) {
            // Example: a flag value above the default goes to updateApps, and one equal to or
            // below it goes to ignoredApps.
            if (app.getUpdateFlag().getValue() > UpdateFlag.APP_UPDATE_FLAG_DEFAULT.getValue()) {
                updateApps.add(app);
            } else {
                ignoredApps.add(app);
            }
        }
    }

    /**
     * With true, this pushes the manager's map back, refreshes the loader, splits the items, hands
     * both sections to the adapter and rebuilds the title. With false it only notifies the
     * adapter. The cast needs the adapter that createAdapter builds, and the adapter must already
     * exist on the constructor's first call.
     */
    protected void refreshList(boolean needUpdateData) {

        final UpdateAdapter adapter = (UpdateAdapter) this.adapter;
        if (needUpdateData) {
            AppManager.getInstance(context).setUpdateApps(appManager.getUpdateApps());
            updateDataLoader.refresh();
            splitUpdateApps();
            // updateApps becomes the first section and ignoredApps the second.
            adapter.setItemsWithSections(updateApps, ignoredApps);
            refreshTitle();
        }
        adapter.notifyDataSetChanged();
    }
}
