/*
 * Builds an offline screen from up to three cards inflated out of view stubs: a self-upgrade card,
 * a card of app updates whose download has completed, and a traffic-free apps card. onCreate
 * fetches the manager singletons and an update loader, and onCreateView inflates the root layout
 * and calls initOfflineViews, so onCreate must run first. Download progress and state callbacks
 * are routed by package key to the traffic-free index, the upgrade key or the update index, and
 * each refreshes only its own card. Once an app reaches INSTALLED and no shown card has work
 * pending, the DataCallback listener's clearData is called.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallChecker;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.CacheListener;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.data.AppDataSource;
import com.baidu.androidstore.data.AppListLoader;
import com.baidu.androidstore.downloads.DownloadStatus;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.statistics.download.DownloadStatsHelper;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.adapter.BaseAppListAdapter;
import com.baidu.androidstore.ui.adapter.AppListCallback;
import com.baidu.androidstore.ui.adapter.ItemChangeListener;
import com.baidu.androidstore.ui.adapter.OfflineTrafficAdapter;
import com.baidu.androidstore.ui.adapter.UpdateAdapter;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ExpandableTextView;
import com.baidu.androidstore.widget.NumberImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fragment is its own click, item-click, app-state and list callback. The adapters built below
 * receive it as their callback, so item buttons and download requests flow back into onItemAction
 * and onAppInfoShow.
 */
public class OfflineUpdateFragment extends BaseAppFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AppStateChangeListener,
        AppListCallback, ItemChangeListener {

    final static String TAG = OfflineUpdateFragment.class.getSimpleName();

    /**
     * Set in onCreate; supplies the installed upgrade package, its current info and its feature
     * lines.
     */
    private UpgradeManager upgradeManager;

    /**
     * Captured only in showUpgradeNoNetworkView, so onClickUpgrade passes null until the upgrade
     * card has been set up.
     */
    private UpgradeFileInfo upgradeInfo;

    private ViewStub offlineUpdateStub;

    private ViewStub upgradeStub;

    private ViewStub trafficFreeStub;

    /**
     * Stub for the expandable "more" section inside the upgrade card, holding the brief text and
     * its two toggle rows.
     */
    private ViewStub actioMoreStub;

    private LinearLayout offlineUpdateRemindLayout;

    private LinearLayout trafficFreeRemindLayout;

    /**
     * Inflated "more" section; toggleBriefExpand does nothing while this is null.
     */
    public LinearLayout upgradeActionMore;

    private ImageButton upgradeActionButton;


    private View rootView;

    /**
     * Close icon in the title bar, handed out by onShow.
     */
    private View closeView;

    private View offlineUpdateView;

    private View trafficFreeView;

    private View upgradeView;

    /**
     * AppManager singleton used to start, resume and ignore update downloads and to provide the
     * update map.
     */
    AppManager updateManager;

    private ListView updateListView;

    /**
     * Updates whose download is complete and which have a newer version, in the same order as the
     * positions stored in updateListIndex; it is the list handed to updateAdapter.
     */
    private ArrayList<AppUpdateInfo> updateList;

    /**
     * Opens the detail page for a tapped traffic-free app. The adapter item is cast to AppInfoOv,
     * and any exception from the cast or the start call is caught and dropped.
     */
    final private AdapterView.OnItemClickListener trafficFreeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                AppInfoOv info = (AppInfoOv) parent.getAdapter().getItem(position);
                if (info != null) {
                    // Uses the same fixed arguments as onItemClick for update rows.
                    AppDetailActivity.start(getActivity(), info.getDocId(), info.getPackageName(),
                            32, "", -1);
                }

            } catch (Exception e) {

            }
        }
    };


    private ListView trafficFreeListView;

    private BaseAppListAdapter trafficFreeAdapter;

    /**
     * Loader over the AppManager update map, built in onCreate; refreshUpdateData returns false
     * while it is null.
     */
    private AppListLoader updateDataSource;

    /**
     * Maps a package key (package name plus new version code) to its position in updateList. It is
     * created lazily as a synchronized map and rebuilt on every refresh.
     */
    private Map<String, Integer> updateListIndex;

    private UpdateAdapter updateAdapter;

    private NumberImageView updateNumberImage;

    private NumberImageView trafficNumberImage;

    private Button updateAllButton;

    /**
     * Result of showUpdateOfflineView; shouldHideOfflineViews checks update states only when this
     * is true.
     */
    private boolean updateOfflineShown = false;

    /**
     * Host callback: refreshData is called once the view exists, and clearData once every shown
     * card has finished.
     */
    private DataCallback listener;

    /**
     * Apps shown in the traffic-free card; positions in trafficFreeIndex point into this list.
     */
    private List<AppInfoOv> trafficFreeApps = new ArrayList<>();

    /**
     * Package key to position in trafficFreeApps. onProgress and onListStateChanged check it
     * first, so a key here takes precedence over the upgrade and update keys.
     */
    private Map<String, Integer> trafficFreeIndex = new HashMap<>();
    private boolean trafficFreeShown = false;

    /**
     * Key built from this app's own package name and the upgrade versionCode. It stays null until
     * the upgrade card is shown, and pkg.equals(null) is false, so no event reaches the upgrade
     * branch before then.
     */
    private String upgradeAppKey;

    private boolean upgradeNoNetworkShown = false;

    private ProgressBar upgradeProgressBar;

    private TextView upgradeDownloadSizeText;
    private TextView upgradeStatusText;
    private View progressContainer;
    private View appInfoContainer;

    /**
     * Set once the upgrade download reports FINISH; it gates hiding only when the upgrade card was
     * shown.
     */
    private boolean upgradeFinished = false;

    /**
     * Posts the delayed download in onAppInfoShow and is exposed through onBackExhausted.
     */
    public Handler handler = new Handler();

    private AppDownloadManager downloadManager;

    /**
     * Shows the upgrade card first, then the update card, then the traffic-free card. Each result
     * is stored so the later hide check considers only cards that actually appeared.
     */
    private void initOfflineViews() {
        upgradeNoNetworkShown = showUpgradeNoNetworkView();
        updateOfflineShown = showUpdateOfflineView();
        trafficFreeShown = showTrafficFreeOfflineView();
    }

    /**
     * Refreshes the loader, then rebuilds updateList and updateListIndex from its items, keeping
     * only complete downloads with a newer version. Positions count kept items only: for items A
     * (kept), B (incomplete), C (kept), the index maps A to 0 and C to 1.
     */
    private boolean refreshUpdateData() {
        Logger.d(TAG, "refresh Update Data");
        if (this.updateDataSource == null) {
            Logger.d(TAG, "Refresh update fail");
            return false;
        }

        // Cleared before the refresh, so stale entries go away even when the loader yields
        // nothing.
        updateList.clear();
        updateDataSource.refresh();
        Logger.d(TAG, "refreshUpdateData : init mUpdateListIndex");

        // Rebuild the index from package key to list position.
        if (updateListIndex != null) {
            updateListIndex.clear();
        } else {
            updateListIndex = Collections.synchronizedMap(new HashMap<String, Integer>());
        }

        int index = 0;
        for (AppUpdateInfo updateInfo : updateDataSource.getItems()) {
            if (updateInfo.isDownloadComplete() && updateInfo.hasNewerVersion()) {
                updateList.add(updateInfo);
                // The key uses the new version code, so it only matches state events keyed the
                // same way in onListStateChanged.
                String key = AppManagerUtils.buildPackageKey(updateInfo.getPackageName(), updateInfo
                        .getNewVersionCode());
                updateListIndex.put(key, index);
                index++;
            }
        }
        Logger.d(TAG, "update size:" + updateList.size());
        return true;
    }

    /**
     * Shows the update card when the refreshed list is non-empty and the AppManager map holds at
     * least one complete, newer update. Otherwise it hides and detaches a card shown earlier. The
     * stub is inflated only on the first success, while the adapter and its bindings are rebuilt
     * on every successful call.
     */
    private boolean showUpdateOfflineView() {
        Logger.d(TAG, "ShowUpdateOfflineView");
        if (this.rootView == null) {
            Logger.w(TAG, "ShowUpdateOfflineView:rootview is null");
            return false;
        }

        // Calling refreshUpdateData here refills updateList before every check.
        if (refreshUpdateData() && !updateList.isEmpty()) {
            if (checkShowUpdateOffline()) {
                Logger.d(TAG, "inflate update offline view");
                // A ViewStub can be inflated only once, so the inflated card is cached in
                // offlineUpdateView and reused on later calls.
                if (offlineUpdateView == null) {
                    offlineUpdateStub = (ViewStub) rootView
                            .findViewById(R.id.viewstub_offline_update);
                    if (offlineUpdateStub == null) {
                        Logger.d(TAG, "inflate update offline failed");
                        return false;
                    }
                    offlineUpdateView = offlineUpdateStub.inflate();
                    // Records an action code with ActionDataManager, only when the card is first
                    // inflated.
                    ActionDataManager.putInt(getActivity(), 82331160);
                }

                if (offlineUpdateView == null) {
                    Logger.d(TAG, "inflate update offline failed : mOfflineUpdateView is null");
                    return false;
                }
                offlineUpdateRemindLayout = (LinearLayout) offlineUpdateView
                        .findViewById(R.id.ll_offline_update_remind);
                offlineUpdateRemindLayout.setVisibility(View.VISIBLE);
                offlineUpdateRemindLayout.setOnClickListener(this);
                updateListView = (ListView) offlineUpdateRemindLayout
                        .findViewById(R.id.lv_offline_update_apps);
                // The fragment is passed as both list callback and item change listener, so row
                // buttons arrive in onItemAction.
                updateAdapter = new UpdateAdapter(getActivity(), updateListView, this, this);
                updateAllButton = (Button) offlineUpdateRemindLayout.findViewById(R.id.tv_update_all);
                if (updateAllButton != null) {
                    updateAllButton.setOnClickListener(this);
                }

                updateAdapter.setSectionHeaderEnabled(false);
                updateAdapter.setHeaderEnabled(false);
                updateAdapter.setPaddingMode(2);
                updateAdapter.setItems(updateList);
                updateListView.setOnItemClickListener(this);
                updateListView.setAdapter(updateAdapter);
                UiUtils2.fitListViewHeight(updateListView, 0, 0);

                updateNumberImage = (NumberImageView) offlineUpdateRemindLayout
                        .findViewById(R.id.nv_offline_update_number_image_view);
                // The badge shows the number of entries in updateList.
                updateNumberImage.setNumber(updateList.size());
                return true;
            }
        }
        Logger.d(TAG, "ShowUpdateOfflineView False");
        // Hides the card and detaches it from the root, so a later successful call reuses a
        // detached view.
        if (offlineUpdateView != null) {
            offlineUpdateView.setVisibility(View.GONE);
            ((ViewGroup) rootView).removeView(offlineUpdateView);
        }
        return false;
    }

    /**
     * Entry point for the update-all button, reached from onClick.
     */
    private void onClickUpdateAll() {
        Logger.d(TAG, "onClickUpdateAll");
        onUpdateAllApps();
    }

    /**
     * Walks every entry in updateList and picks an action from its state. Idle entries start
     * downloading unless their minSdk is too high. Failed entries restart directly. Completed ones
     * install or open a dialog. Entries in any other state are left alone, and a bulk click is
     * reported for the whole list afterwards.
     */
    private void onUpdateAllApps() {
        Logger.d(TAG, "onUpdateAllApps");
        // Limits the unsupported-SDK dialog to one per pass. For example, three idle entries that
        // all need a newer SDK give one dialog and start no downloads.
        boolean bl = true;
        final android.support.v4.app.FragmentActivity activity = getActivity();
        for (final AppUpdateInfo info : updateList) {
            if (info.isIdle()) {
                if (info.minSdk > Build.VERSION.SDK_INT) {
                    if (bl) {
                        UiUtils2.createUnsupportedSdkDialog(activity).show();
                        bl = false;
                    }

                } else {
                    startUpdate(activity, info);
                }
            } else if (info.isFailed()) {
                // Failed downloads restart through startDownload directly, without startUpdate's
                // download-limit check.
                updateManager.startDownload(info);
            } else if (info.isDownloadComplete()) {
                if (info.hasNewerVersion()) {
                    if (!info.isImportUpdate()) {
                        if (!info.isIgnored()) {
                            // A completed, not-ignored, non-import update is installed straight
                            // away.
                            AppManagerUtils.installDownloadedApp(activity, info, true);
                        } else {
                            // Ignored updates get a sign-conflict dialog whose confirm button
                            // downloads again through startUpdate.
                            UiUtils2.createSignConflictDialog(activity, info,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startUpdate(activity, info);
                                        }
                                    }).show();
                        }
                    } else {
                        // Import updates get a package-broken dialog whose confirm button
                        // downloads again.
                        UiUtils2.createPackageBrokenDialog(activity, info, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startUpdate(activity, info);
                            }
                        }).show();
                    }
                } else {
                    // A completed download without a newer version is downloaded again through
                    // startUpdate.
                    startUpdate(activity, info);
                }

            }
        }
        // Reports run after the loop, whatever was started.
        DownloadStatsHelper.reportBulkClick(activity, updateList);
    }


    /**
     * Returns the constant false; with isTrafficFreeSupported also false,
     * showTrafficFreeOfflineView takes its hide path whenever rootView is set.
     */
    private boolean isTrafficFreeReady() {
        return false;
    }

    /**
     * Numbers each line from 1 and joins them with newlines, with no trailing newline. For
     * example, ["Faster","Fixes"] becomes "1.Faster\n2.Fixes". Null or empty input yields "".
     */
    private String joinLines(List<? extends CharSequence> lines) {
        if (lines == null || lines.size() == 0) {
            return "";
        }
        final StringBuilder sb = new StringBuilder();
        final int size = lines.size();
        for (int i = 0; i < size; i++) {
            final int number = i + 1;
            sb.append(number).append(".");
            sb.append(lines.get(i));
            if (i < size - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Turns a task state into status text. DOWNLOADING shows a formatted speed from
     * downloadedBytes, RESUME, PAUSED, WAITING and FAILED use string resources, and any other
     * state falls back to the enum name. It reads context from the base class.
     */
    private String getStateText(AppDownloadTask task) {
        final AppState state = task.getState();
        String text;
        switch (state) {
            case DOWNLOADING:
                text = UiUtils2.formatSpeed(task.downloadedBytes, false);
                break;
            case RESUME:
                text = context.getString(R.string.app_state_resuming);
                break;
            case PAUSED:
                text = context.getString(R.string.app_state_paused);
                break;
            case WAITING:
                text = context.getString(R.string.app_state_waiting);
                break;
            case FAILED:
                text = context.getString(R.string.app_state_failed);
                break;
            default:
                text = state.toString();
                break;
        }
        return text;
    }

    private ExpandableTextView briefTextView;

    /**
     * Fills the brief text with the numbered feature list of the current upgrade, or hides it when
     * that list is empty. It leaves the view untouched when the view or the current info is
     * missing. The four-line start matches the collapsed state used by toggleBriefExpand.
     */
    private void showBriefText(View actionMore) {
        if (actionMore != null) {
            briefTextView = (ExpandableTextView) actionMore.findViewById(R.id.tv_app_list_detail_brief);
            if (briefTextView != null) {
                UpgradeFileInfo currentInfo = upgradeManager.getCurrentInfo();
                if (currentInfo != null) {
                    String text = joinLines(currentInfo.getFeatures(context));
                    if (!TextUtils.isEmpty(text)) {
                        briefTextView.setVisibility(View.VISIBLE);
                        briefTextView = (ExpandableTextView) actionMore.findViewById(R.id.tv_app_list_detail_brief);
                        briefTextView.setMaxLines(4);
                        briefTextView.setText(text);
                    } else {
                        briefTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Follows the same inflate-once, hide-and-detach pattern as showUpdateOfflineView, with
     * trafficFreeApps as the data and trafficFreeItemClickListener handling taps.
     */
    private boolean showTrafficFreeOfflineView() {
        Logger.d(TAG, "showTrafficFreeOfflineView");
        if (this.rootView == null) {
            Logger.d(TAG, "ShowTrafficFreeOfflineView:root view if null");
            return false;
        }
        // Both checks return false, so the method hides any existing card and returns false here.
        if ((!isTrafficFreeSupported()) || (!isTrafficFreeReady())) {
            if (this.trafficFreeView != null) {
                this.trafficFreeView.setVisibility(View.GONE);
                ((ViewGroup) rootView).removeView(trafficFreeView);
            }
            Logger.d(TAG, "Show Traffic Free Offline View Failed");
            return false;
        }

        if (this.trafficFreeView == null) {
            Logger.d(TAG, "inflate traffic free view");
            trafficFreeStub = (ViewStub) rootView
                    .findViewById(R.id.viewstub_offline_traffic_free);
            if (trafficFreeStub == null) {
                Logger.d(TAG, "inflate traffic free view failed");
                return false;
            }
            trafficFreeView = trafficFreeStub.inflate();
            ActionDataManager.putInt(getActivity(), 82331163);
        }
        if (this.trafficFreeView == null) {
            Logger.d(TAG, "inflate traffic free view failed : mOfflineFreeZeorView is null");
            return false;
        }
        trafficFreeRemindLayout = (LinearLayout) trafficFreeView
                .findViewById(R.id.ll_offline_traffic_free_remind);

        trafficFreeRemindLayout.setVisibility(View.VISIBLE);
        trafficFreeRemindLayout.setOnClickListener(this);

        trafficFreeListView = (ListView) trafficFreeRemindLayout
                .findViewById(R.id.lv_offline_update_apps);
        // The adapter gets the fragment as callback, so its download requests arrive in
        // onAppInfoShow.
        trafficFreeAdapter = new OfflineTrafficAdapter(getActivity(), trafficFreeApps, 1,
                this);
        trafficFreeListView.setAdapter(trafficFreeAdapter);
        UiUtils2.fitListViewHeight(trafficFreeListView, 0, 0);
        trafficFreeListView.setOnItemClickListener(this.trafficFreeItemClickListener);

        trafficNumberImage = (NumberImageView) trafficFreeRemindLayout
                .findViewById(R.id.nv_offline_traffic_number_image_view);
        trafficNumberImage.setNumber(trafficFreeApps.size());
        trafficFreeAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * Shows the upgrade card only when UpgradeManager reports an installed upgrade package, and
     * otherwise removes an earlier card. It captures upgradeInfo, wires the action button, size
     * text and "more" section, hides the progress area and computes upgradeAppKey.
     */
    private boolean showUpgradeNoNetworkView() {
        Logger.d(TAG, "Show Upgrade No NetWork View");
        if (this.rootView == null) {
            Logger.d(TAG, "Show Upgrade No NetWork View failed: root view is null");
            return false;
        }
        if (!upgradeManager.hasInstalledApp()) {
            if (this.upgradeView != null) {
                this.upgradeView.setVisibility(View.GONE);
                ((ViewGroup) rootView).removeView(upgradeView);
            }
            Logger.d(TAG, "Show Upgrade no NetWork view Failed: Upgrade package ready is false");
            return false;
        }

        if (this.upgradeView == null) {
            upgradeStub = (ViewStub) rootView.findViewById(R.id.viewstub_offline_upgrade);
            if (upgradeStub == null) {
                Logger.d(TAG, "inflate Upgrade view failed");
                return false;
            }
            upgradeView = upgradeStub.inflate();
            ActionDataManager.putInt(getActivity(), 82331157);
        }
        if (upgradeView == null) {
            Logger.d(TAG, "inflate Upgrade view failed : mOfflineUpgradeView is null");
            return false;
        }

        // Later reads of fileSize and versionCode in this method assume getCurrentInfo returns
        // non-null once hasInstalledApp is true.
        upgradeInfo = upgradeManager.getCurrentInfo();
        upgradeActionButton = (ImageButton) upgradeView
                .findViewById((R.id.offliine_upgrade_action_button));
        upgradeActionButton.setOnClickListener(this);

        TextView sizeView = (TextView) upgradeView.findViewById(R.id.tv_app_size);
        // The size text is left as laid out unless fileSize is positive.
        if (sizeView != null && upgradeInfo.fileSize > 0L) {
            sizeView.setText(UiUtils2.formatSize(upgradeManager.getInstalledApp().size));
        }

        // The null check skips the "more" section whenever the stub is not found under
        // upgradeView.
        actioMoreStub = (ViewStub) upgradeView
                .findViewById(R.id.vs_offliine_upgrade_action_more);

        if (actioMoreStub != null) {
            upgradeActionMore = (LinearLayout) actioMoreStub.inflate();
            this.showBriefText(upgradeActionMore);

            bindUpdateActions(upgradeActionMore);

            // Hides the ignore action in this section.
            upgradeActionMore.findViewById(R.id.tv_app_action_more_ignore).setVisibility(View.GONE);
        }
        appInfoContainer = upgradeView.findViewById(R.id.offline_app_info_container);
        progressContainer = upgradeView.findViewById(R.id.offline_progress_container);
        // The progress area starts hidden. updateUpgradeProgress swaps it in place of the app-info
        // area, and onUpgradeStateChanged swaps back on FINISH.
        progressContainer.setVisibility(View.GONE);

        upgradeProgressBar = (ProgressBar) upgradeView.findViewById(R.id.upgrade_progress);
        upgradeDownloadSizeText = (TextView) upgradeView.findViewById(R.id.upgrade_download_size);
        upgradeStatusText = (TextView) upgradeView.findViewById(R.id.upgrade_status_info);

        // onProgress and onListStateChanged compare incoming keys against this, so it must be
        // built the same way as the download manager's keys for the upgrade package.
        upgradeAppKey = AppManagerUtils.buildPackageKey(getActivity().getPackageName(), upgradeInfo.versionCode);

        return true;
    }

    /**
     * Hands the captured upgradeInfo to DownloadUtils when the upgrade button is clicked.
     */
    private void onClickUpgrade() {
        DownloadUtils.downloadOrInstallUpgrade(context, upgradeInfo);
    }

    // True when no shown offline card still has work in progress.
    private boolean shouldHideOfflineViews() {
        // A shown update card blocks hiding while any entry is in UPDATETO.
        if (updateOfflineShown) {
            for (AppUpdateInfo appUpdateInfo : updateList) {
                if (appUpdateInfo.getState() == AppState.UPDATETO) {
                    return false;
                }
            }
        }
        // A shown traffic-free card blocks hiding while any app has a finished task in FINISH
        // state.
        if (trafficFreeShown) {
            for (AppInfoOv app : trafficFreeApps) {
                String taskKey = AppManagerUtils.buildPackageKey(app.getPackageName(), app.getVersionCode());
                AppDownloadTask task = downloadManager.getFinishedTask(taskKey);
                if (task != null && task.getState() == AppState.FINISH) {
                    return false;
                }
            }
        }
        // A shown upgrade card blocks hiding until upgradeFinished is set; a card that was never
        // shown blocks nothing. For example, with the update card idle and the upgrade card shown
        // but unfinished, this returns false.
        return upgradeNoNetworkShown ? upgradeFinished : true;
    }

    /**
     * Scans the AppManager update map rather than updateList. It returns true on the first
     * complete update with a newer version, and false for a null or empty map.
     */
    private boolean checkShowUpdateOffline() {
        Logger.d(TAG, "check ShowUpdateOffline");
        ConcurrentHashMap<String, AppUpdateInfo> updateInfoMap = AppManager.getInstance(
                getActivity()).getUpdateApps();

        if (updateInfoMap == null || updateInfoMap.isEmpty()) {
            Logger.d(TAG, "no need show update offline");
            return false;
        }

        for (AppUpdateInfo appUpdateInfo : updateInfoMap.values()) {
            if (appUpdateInfo.isDownloadComplete()
                    && appUpdateInfo.hasNewerVersion()) {
                Logger.d(TAG, "Need Show UpdateOffline");
                return true;
            }

        }
        return false;
    }

    private boolean isTrafficFreeSupported() {
        return false;
    }

    /**
     * Swaps in the progress area and sets the bar before looking up the task, so the bar moves
     * even without a downloading task. The size and status texts change only when a task is found.
     */
    private void updateUpgradeProgress(int progress) {
        appInfoContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        upgradeProgressBar.setProgress(progress);
        AppDownloadTask appDownload = downloadManager.getDownloadingTask(upgradeAppKey);
        if (appDownload == null) {
            Logger.d(TAG, "onUpgradeProgressChanged Failed : appDownload is null");
            return;
        }
        upgradeDownloadSizeText.setText(UiUtils2.formatProgress(appDownload.currentBytes, appDownload.totalBytes));
        upgradeStatusText.setText(getStateText(appDownload));
    }

    /**
     * Both rows call toggleBriefExpand, which ignores the clicked view and works from
     * upgradeActionMore.
     */
    private void bindUpdateActions(View actionMore) {
        final RelativeLayout up = ((RelativeLayout) actionMore
                .findViewById(R.id.ll_app_action_update_des));
        up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBriefExpand(v);
            }
        });
        final RelativeLayout more = ((RelativeLayout) actionMore
                .findViewById(R.id.ll_app_action_update_more));
        more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleBriefExpand(v);
            }
        });
    }

    /**
     * Only FINISH has an effect: it marks the upgrade finished and restores the app-info area.
     * Every other state returns at once.
     */
    private void onUpgradeStateChanged(String key, AppState appState) {
        switch (appState) {
            case FINISH:
                break;
            default:
                return;

        }
        upgradeFinished = true;
        appInfoContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.GONE);
    }

    /**
     * Toggles the brief and then syncs the controls. Collapsed shows 4 lines, shows the up icon
     * and hides the more row; expanded allows 100 lines, hides the icon and shows the more row.
     */
    private void toggleBriefExpand(View view) {
        if (upgradeActionMore != null) {
            ExpandableTextView briefTextView = (ExpandableTextView) upgradeActionMore
                    .findViewById(R.id.tv_app_list_detail_brief);
            ImageView upIcon = (ImageView) upgradeActionMore
                    .findViewById(R.id.iv_app_action_detail_more_up);
            RelativeLayout more = (RelativeLayout) upgradeActionMore
                    .findViewById(R.id.ll_app_action_update_more);

            briefTextView.toggle();

            if (briefTextView.isCollapsed()) {
                briefTextView.setMaxLines(4);
                upIcon.setVisibility(View.VISIBLE);
                more.setVisibility(View.GONE);
            } else {
                briefTextView.setMaxLines(100);
                upIcon.setVisibility(View.GONE);
                more.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With requestMode true, rebuilds updateList from the loader before notifying the adapter.
     * updateAdapter exists only after the update card has been shown, which is why callers wrap
     * this in try/catch.
     */
    private void dispatchVisibility(boolean requestMode) {
        UpdateAdapter adapter = this.updateAdapter;
        if (requestMode) {
            refreshUpdateData();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Gives the host the close icon so it can attach its own handling.
     */
    public View onShow() {
        return this.closeView;
    }

    public Handler onBackExhausted() {
        return handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null root means the layout's root layout parameters are not applied
        // here.
        this.rootView = inflater.inflate(R.layout.offline_view_stub_layout, null);
        this.closeView = rootView.findViewById(R.id.iv_offline_title_close);
        // Runs after rootView is assigned, since every show method returns false while rootView is
        // null.
        initOfflineViews();
        return this.rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * If the download-limit check fails and the update is not paused, shows a limit dialog whose
     * confirm starts the download and records the package name under an action code. Otherwise the
     * download starts at once. Paused updates always skip the dialog.
     */
    public void startUpdate(Context context, final AppUpdateInfo updateInfo) {
        if (!AppInstallChecker.isDownloadAllowed(context, updateInfo.getDownloadSize(), updateInfo.hasInstallFlag())
                && updateInfo.getStatus() != DownloadStatus.PAUSE) {
            UiUtils2.createDownloadLimitDialog(context,
                    AppInstallChecker.getDownloadLimit(context),
                    true,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            updateManager.startDownload(updateInfo);
                            Logger.d(TAG, "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_" + updateInfo.getPackageName());
                            ActionDataManager.setString(context, 68131340, updateInfo.getPackageName());
                        }
                    }).show();
        } else {
            updateManager.startDownload(updateInfo);
        }
    }

    @Override
    public void onAppInfoShow(final Context context, final AppInfoOv uc, View contentView) {
        Logger.d(TAG, "onDownloadAction");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DownloadUtils.downloadApp(context, uc);
            }
        }, 530L);
    }

    /**
     * Casts the item to AppUpdateInfo and chooses an action from position. 0 ignores the update, 1
     * and 2 resume it through startUpdateApp, 5 opens the installed app, and 6 installs or
     * downloads it. Other values do nothing.
     */
    @Override
    public void onItemAction(View view, int action, int position, Object item) {
        final AppUpdateInfo updateInfo = (AppUpdateInfo) item;
        final android.support.v4.app.FragmentActivity activity = getActivity();
        // position carries the action button type of the clicked item
        switch (position) {
            case 0:
                this.updateManager.ignoreUpdate(updateInfo.packageId);
                break;
            case 1:
                startUpdateApp(activity, updateInfo);
                break;
            case 2:
                startUpdateApp(activity, updateInfo);
                break;
            case 5:
                Logger.d(TAG, "onItemAction : open update app");
                AppManagerUtils.openInstalledApp(activity, updateInfo.getPackageName());
                break;
            case 6:
                // Case 6 reports the click and records an action code before deciding what to do.
                DownloadStatsHelper.reportClick(activity, updateInfo);
                Logger.d(TAG, "onItemActinon : update app");
                ActionDataManager.putInt(getActivity(), 82331161);
                // A completed, newer download is installed, or goes through the sign-conflict or
                // package-broken dialog. Otherwise the SDK is checked before startUpdate.
                if (updateInfo.isDownloadComplete() && updateInfo.hasNewerVersion()) {
                    if (!updateInfo.isImportUpdate()) {
                        if (!updateInfo.isIgnored()) {
                            AppManagerUtils.installDownloadedApp(getActivity(), updateInfo, true);
                        } else {
                            UiUtils2.createSignConflictDialog(getActivity(), updateInfo, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the sign conflict starts uninstalling the current
                                    // package and registers a redirect from the package name to
                                    // savePath. For background-downloaded updates it also records
                                    // the click.
                                    AppManagerUtils.startUninstallIntent(getActivity(), updateInfo.packageName);
                                    AppInstallManager.getInstance(getActivity()).putRedirect(updateInfo.packageName, updateInfo.savePath);
                                    if (updateInfo.isBackgroundDownloaded()) {
                                        DownloadStatsCounter.getInstance(getActivity()).recordClickPid(updateInfo);
                                    }
                                }
                            }).show();
                        }
                    } else {
                        UiUtils2.createPackageBrokenDialog(activity, updateInfo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                startUpdate(activity, updateInfo);
                            }
                        }).show();
                    }
                } else if (updateInfo.getMinSdk() > Build.VERSION.SDK_INT) {
                    UiUtils2.createUnsupportedSdkDialog(activity).show();
                } else {
                    startUpdate(activity, updateInfo);

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Asks the host to refresh its data once the view hierarchy exists.
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.refreshData();
        }
    }

    public void setListener(DataCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelected(Object item, int position, boolean isSelected) {

    }

    /**
     * Routes a progress event by key: the traffic-free index first, then the upgrade key, and
     * otherwise a redraw of the update list without reloading. pkg must be non-null for the equals
     * call.
     */
    @Override
    public void onProgress(String pkg, int progress) {
        Logger.d(TAG, "onProgressChanged : percentage = " + progress);

        if (trafficFreeIndex != null && trafficFreeIndex.containsKey(pkg)) {
            Logger.d(TAG, "onProgressChanged : Traffic Free");
            int index = trafficFreeIndex.get(pkg);
            // Drops events whose stored index no longer fits the list.
            if (index < 0 || index >= trafficFreeApps.size()) {
                return;
            }
            AppInfoOv app = trafficFreeApps.get(index);
            app.setProgress(progress);
            if (trafficFreeAdapter != null) {
                trafficFreeAdapter.updateDownloadProgress(trafficFreeListView, app, index);
            }
        } else if (pkg.equals(upgradeAppKey)) {
            Logger.d(TAG, "onProgressChanged : Upgrade");
            updateUpgradeProgress(progress);
        } else {
            Logger.d(TAG, "onProgressChanged : Update");
            try {
                // Passing false redraws the rows without rebuilding updateList.
                dispatchVisibility(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppStateChanged(String key, AppState state) {
        onListStateChanged(key, state);
    }


    /**
     * Same limit check and dialog flow as startUpdate, but resumes the update through resumeUpdate
     * instead of starting a fresh download.
     */
    public void startUpdateApp(Context context, final AppUpdateInfo updateInfo) {
        if (!AppInstallChecker.isDownloadAllowed(context, updateInfo.getDownloadSize(), updateInfo.hasInstallFlag())
                && updateInfo.getStatus() != DownloadStatus.PAUSE) {
            UiUtils2.createDownloadLimitDialog(context,
                    AppInstallChecker.getDownloadLimit(context),
                    true,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            updateManager.resumeUpdate(updateInfo);
                            Logger.d(TAG, "onClick ID_DOWNLOAD_LIMIT_CONTINUE_APP_NAME=68131340_" + updateInfo.getPackageName());
                            ActionDataManager.setString(context, 68131340, updateInfo.getPackageName());
                        }
                    }).show();
        } else {
            updateManager.resumeUpdate(updateInfo);
        }
    }

    /**
     * Routes a state change like onProgress, except that the update branch requires the key to be
     * in updateListIndex. There it writes the state into the entry and redraws the list. After
     * routing, for any key, an INSTALLED state with no pending card work calls listener.clearData.
     */
    public void onListStateChanged(String pkg, AppState appState) {
        if (trafficFreeIndex != null && trafficFreeIndex.containsKey(pkg)) {
            Logger.d(TAG, "onApplistStateChanged : Traffic Free List State Change : AppState = " + appState);
            int index = trafficFreeIndex.get(pkg);
            Logger.d(TAG, "onStateChanged - index:" + index);
            if (index >= 0 && index < trafficFreeApps.size()) {
                trafficFreeApps.get(index).setState(appState);
                OfflineTrafficAdapter trafficFreeAdapter = (OfflineTrafficAdapter) this.trafficFreeAdapter;
                if (trafficFreeAdapter != null)
                    trafficFreeAdapter.notifyDataSetChanged();
            }
        } else if (pkg.equals(upgradeAppKey)) {
            Logger.d(TAG, "onAppListStateChanded : Upgrage");
            onUpgradeStateChanged(pkg, appState);
        } else if (updateListIndex != null && updateListIndex.containsKey(pkg)) {

            Logger.d(TAG, "onAppListStateChanged : Update State Change : AppState = " + appState);
            int index = updateListIndex.get(pkg);

            // The index is bounds-checked against the current list, since a refresh may have
            // shrunk it.
            if (index >= 0 && index < updateList.size()) {
                AppUpdateInfo app = updateList.get(index);
                if (app != null) {
                    Logger.d(TAG, "onApplistStateChanged : Set AppStatus : " + appState + "AppName = " + app.getAppName());
                    app.setState(appState);
                } else {
                    Logger.d(TAG, "onApplistStateChanged : failed AppUpdate is null");
                }
            } else {
                Logger.d(TAG, "onApplistStateChanged : failed : index <0 || index > mUpdateList.size() : mUpdateList.size = "
                        + updateList.size());
            }
            Logger.d(TAG, "onApplistStateChanged : updateListViewData");
            try {
                dispatchVisibility(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (appState == AppState.INSTALLED && this.shouldHideOfflineViews()) {
            if (listener != null)
                listener.clearData();
        }
    }

    /**
     * Only logs cache changes; it is registered in onCreate and removed in onPause.
     */
    private final CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheChanged(int type) {
            Logger.d(TAG, "onUpateChanged : Update Changer");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeManager = UpgradeManager.getInstance(getActivity());
        updateManager = AppManager.getInstance(getActivity());
        downloadManager = AppDownloadManager.getInstance(getActivity());
        appManager.addCacheListener(cacheListener);
        AppDataSource dataSource = new AppDataSource(updateManager.getUpdateApps());
        updateDataSource = new AppListLoader(getActivity(), dataSource);
        updateList = new ArrayList<>();
    }


    @Override
    public void onPause() {
        super.onPause();

        if (appManager != null) {
            appManager.removeCacheListener(this.cacheListener);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.offliine_upgrade_action_button) {
            this.onClickUpgrade();
            ActionDataManager.putInt(getActivity(), 82331158);
        } else if (v.getId() == R.id.btn_app_install) {
            ActionDataManager.putInt(getActivity(), 82331164);
        } else if (v.getId() == R.id.tv_update_all)
            this.onClickUpdateAll();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Object item = updateListView.getItemAtPosition(position);
            if (item instanceof AppUpdateInfo) {
                AppUpdateInfo appInfo = (AppUpdateInfo) item;
                AppInfoOv info = appInfo.toAppInfo();
                AppDetailActivity.start(getActivity(), info.getDocId(), info.getPackageName(),
                        32, "", -1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
