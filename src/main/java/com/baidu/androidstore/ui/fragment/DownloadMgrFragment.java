/*
 * Shows one list of in-progress and finished download tasks, with a header that counts active
 * downloads and offers a pause-all or start-all button. Task data comes from the download
 * manager's two task maps through two caches. refreshList re-reads them, drops failed downloading
 * entries and background-downloaded finished ones, feeds the adapter, and updates the header and
 * empty views. State and progress listeners on the app-state registry call back into refreshList
 * and the adapter; onDestroy removes them. Row actions arrive through onItemAction, tapping a row
 * expands or collapses its action area (tracked in pending), and resume paths check a size limit
 * first and show a dialog whose listener resumes anyway on confirm.
 */
package com.baidu.androidstore.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallChecker;
import com.baidu.androidstore.appmanager.AppManagerUtils;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateChangeListener;
import com.baidu.androidstore.appmanager.AppStateFilter;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.ProgressListener;
import com.baidu.androidstore.data.ContextDataList;
import com.baidu.androidstore.data.MapDataSource;
import com.baidu.androidstore.data.SortedDataList;
import com.baidu.androidstore.downloads.DownloadStatus;
import com.baidu.androidstore.entrance.warnbar.UnopenedAppsWarnBar;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.AppDetailActivity;
import com.baidu.androidstore.ui.adapter.DownloadListAdapter;
import com.baidu.androidstore.ui.adapter.AppListCallback;
import com.baidu.androidstore.ui.adapter.BaseAppAdapter;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.androidstore.widget.ActionMoreItemView;
import com.baidu.androidstore.widget.OnStateChangedListener;
import com.baidu.androidstore.widget.SmoothListView;
import com.baidu.androidstore.widget.StoreDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载已完成 & 正在下载的fragment
 */

public class DownloadMgrFragment extends BaseListPanel implements AppListCallback, OnStateChangedListener {

    /**
     * Log tag, shared with the dialog listeners in this package.
     */
    static final String TAG = DownloadMgrFragment.class.getSimpleName();
    // 页面内容显示的高度
    int contentHeight = 0;
    /**
     * Receives the long-press deletions that onItemAction posts as message 1, so each delete runs
     * from the message queue rather than inside onItemAction.
     */
    private Handler handler = new DownloadHandler(this);
    /**
     * The casts assume createAdapter returns a DownloadListAdapter and the base list is a
     * SmoothListView.
     */
    DownloadListAdapter downloadAdapter = (DownloadListAdapter) adapter;
    private SmoothListView smoothListView = (SmoothListView) listView;
    /**
     * Package-private so the dialog listeners can resume and remove tasks through it.
     */
    AppDownloadManager downloadManager;
    private AppStateManager appStateRegistry;
    /**
     * 正在下载的缓存
     */
    private SortedDataList downloadedCache;
    /**
     * 已经完成的缓存
     */
    private ContextDataList historyCache;
    /**
     * 当前展开了更多操作的列表项
     */
    PendingClick pending;
    /**
     * 清除下载历史时，是否删除应用安装包
     */
    boolean deleteApkChecked;
    // 头部Empty页面
    private View mgrEmptyView;
    // 只统计一次
    boolean statReported = false;

    /**
     * Registers listeners on the shared app-state registry, wraps the manager's downloading and
     * finished task maps in caches, and builds the first list. The state and progress listener
     * fields are declared further down, but like all instance initializers they are assigned
     * before this body runs, so they are non-null when registered.
     */
    public DownloadMgrFragment(Context context, ViewGroup container) {
        super(context, container);
        smoothListView.setOnDismissCallback(this);

        downloadManager = AppDownloadManager.getInstance(context);
        appStateRegistry = AppStateManager.getInstance(context);
        appStateRegistry.addStateListener(appStateListener);
        AppStateFilter filter = new AppStateFilter();
        filter.clearFlags(AppState.UPDATABLE, AppState.UPDATETO);
        appStateRegistry.addProgressListener(progressListener);
        // Each cache wraps a live task map; refreshList calls refresh on it before reading its
        // items.
        downloadedCache =
                new SortedDataList(new MapDataSource(downloadManager.getDownloadingTasks()));
        historyCache = new ContextDataList(new MapDataSource(downloadManager.getFinishedTasks()),
                context.getApplicationContext());
        refreshList();
        listView.setOnTouchListener(new TouchListener(this));
        listView.setOnScrollListener(new ScrollListener(this));
    }

    /**
     * Expands a row's action area. Only ActionMoreItemView rows have one; other views are ignored.
     * The row becomes pending only when the show animation starts, through MoreItemCallback.
     */
    private void setMoreItemCallback(View view, final AppDownloadTask task) {
        if (view instanceof ActionMoreItemView) {
            com.baidu.androidstore.widget.ScrollListener listener = new MoreItemCallback(this, task, view);
            ((ActionMoreItemView) view).animateShow(listener);
        }
    }

    /**
     * Animates the row at position out of the SmoothListView.
     */
    final void dismissItemView(AppDownloadTask task, View view, int position) {
        smoothListView.dismissItem(view, position);
    }

    /**
     * Drops failed tasks from the downloading list in place. Matches are collected first and
     * removed in a second loop, because removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    private void removeFlaggedApps(List<AppDownloadTask> all) {
        List<AppDownloadTask> toRemove = new ArrayList<AppDownloadTask>();
        for (AppDownloadTask task : all) {
            if (task.isFailed()) {
                toRemove.add(task);
            }
        }
        for (AppDownloadTask task : toRemove) {
            all.remove(task);
        }
    }

    /**
     * Toggles the in-list empty header and the action panel opposite each other: visible shows the
     * header and hides the panel.
     */
    private void setEmptyVisible(boolean visible) {
        mgrEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        actionPanel.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the header from the manager's active-task count and picks which empty view, if any,
     * shows for count total items. The button text set here is what onActionClick compares to
     * choose between pause-all and start-all.
     */
    private void updateHeader(int count) {
        Resources res = context.getResources();
        int activeCount = downloadManager.countActiveTasks();
        String ss = res.getQuantityString(R.plurals.tab_show_downloading_apps, activeCount, activeCount);
        // Styling covers the text up to the first space, so for text starting "3 " only "3" gets
        // the color and the larger size.
        int pos = ss.indexOf(' ');
        SpannableString sp = new SpannableString(ss);
        int color = res.getColor(R.color.color_green_num);
        int bigSize = res.getDimensionPixelSize(R.dimen.dimen_downloading_size);
        sp.setSpan(new ForegroundColorSpan(color), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(bigSize), 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoText.setText(sp);
        // With no active tasks, the pause/start button is hidden entirely.
        if (activeCount > 0) {
            boolean hasd = downloadManager.hasDownloading();
            int rstr = hasd ? R.string.tab_action_pause_all : R.string.tab_action_start_all;
            buttonLayout.setVisibility(View.VISIBLE);
            actionButton.setText(rstr);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
        boolean empty = (count == 0);
        // The no-result page is hidden first and is shown again below only when the adapter is
        // empty too.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
        if (empty) {
            // An empty count with rows still in the adapter shows the header empty view. A null or
            // empty adapter shows the full no-result page and returns without touching
            // mgrEmptyView.
            if (downloadAdapter == null || downloadAdapter.getCount() == 0) {
                showEmptyView();
                return;
            }
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
    }

    /**
     * Collapses the row's action area; MoreItemDismissCallback clears the task's started flag when
     * the hide animation ends.
     */
    private void setMoreItemDismissCallback(View view, final AppDownloadTask task) {
        if (view instanceof ActionMoreItemView) {
            com.baidu.androidstore.widget.ScrollListener listener = new MoreItemDismissCallback(this, task);
            ((ActionMoreItemView) view).animateHide(listener);
        }
    }

    /**
     * Drops background-downloaded tasks from the finished list, using the same two-pass removal as
     * removeFlaggedApps.
     */
    private void removeOtherFlaggedApps(List<AppDownloadTask> all) {
        List<AppDownloadTask> toRemove = new ArrayList<AppDownloadTask>();
        for (AppDownloadTask task : all) {
            if (task.isBackgroundDownloaded()) {
                toRemove.add(task);
            }
        }
        for (AppDownloadTask task : toRemove) {
            all.remove(task);
        }
    }

    /**
     * Rebuilds the list from both caches; it is called from the constructor, from state changes,
     * after an item is removed and after history is cleared. setApps must run before updateHeader,
     * which checks the adapter's count, and measureListHeight runs last so that it measures the
     * new rows.
     */
    final void refreshList() {
        downloadedCache.refresh();
        historyCache.refresh();
        ArrayList<AppDownloadTask> downloading = downloadedCache.getItems();
        ArrayList<AppDownloadTask> finished = historyCache.getItems();
        removeFlaggedApps(downloading);
        removeOtherFlaggedApps(finished);
        downloadAdapter.setApps(downloading, finished);
        // A null list counts as zero items.
        int downloadSize = downloading != null ? downloading.size() : 0;
        int historySize = finished != null ? finished.size() : 0;
        updateHeader(downloadSize + historySize);
        downloadAdapter.notifyDataSetChanged();
        measureListHeight();
    }

    /**
     * onDestroy removes these same instances from the registry, so the fields must keep the
     * objects that were registered.
     */
    private final AppStateChangeListener appStateListener = new AppStateListenerImpl(this);
    private final ProgressListener progressListener = new AppProgressListenerImpl(this);

    /**
     * 计算列表内容的高度，用于判断触摸点是否在列表项以下
     */
    private void measureListHeight() {
        int count = adapter.getCount();
        // With no items, contentHeight keeps its previous value.
        if (count > 0) {
            // The last row is the sample; its height is multiplied by the item count, so every row
            // is treated as that height.
            View viewItem = adapter.getItemView(count - 1, null, listView, true);
            if (viewItem != null) {
                // measure(0, 0) passes UNSPECIFIED specs, which yields the view's natural size.
                viewItem.measure(0, 0);
                // For example, 5 rows of 100 px give 500, and adding 40 gives 540.
                contentHeight = count * viewItem.getMeasuredHeight();
                contentHeight += 40;
                // The sample view exists only for measuring, so its images are recycled.
                UiUtils2.recycleImages(viewItem);
            }
        }
    }

    /**
     * Inflates the no-result page once and reuses it afterwards; a ViewStub can be inflated only
     * once, so inflation runs only while rootView is null.
     */
    private void showEmptyView() {
        if (rootView == null) {
            rootView = noResultStub.inflate();
            rootView.findViewById(R.id.goto_home).setOnClickListener(this);
            TextView text = (TextView) rootView.findViewById(R.id.no_result_text);
            text.setText(R.string.no_result_downloaded);
        }
        rootView.setVisibility(View.VISIBLE);
        actionPanel.setVisibility(View.GONE);
    }

    /**
     * True when an expanded row exists and its task is still known to the manager. By Java
     * precedence the test reads (key not empty and downloading task found) or (finished task
     * found), so the finished lookup runs even for an empty key.
     */
    private boolean hasPendingAction() {
        if (pending != null) {
            String sourceKey = pending.app.sourceKey;
            if (!TextUtils.isEmpty(sourceKey) && downloadManager.getDownloadingTask(sourceKey) != null
                    || downloadManager.getFinishedTask(sourceKey) != null) return true;
        }
        return false;
    }

    /**
     * Called by ClearConfirmListener. Installer files are deleted only when deleteApkChecked is
     * set, and before the finished records are cleared; the list is then rebuilt.
     */
    final void applyDeletion() {
        if (deleteApkChecked) {
            downloadManager.deleteFinishedTaskFiles();
        }
        downloadManager.clearFinishedTasks();
        refreshList();
    }

    private void showDeleteDialog() {
        // Reset to true on every open to match the checkbox, which also starts checked;
        // CheckedChangeListener updates the flag when the box is toggled.
        deleteApkChecked = true;
        StoreDialogBuilder builder = new StoreDialogBuilder(context);
        builder.setIcon(R.drawable.dialog_orange_icon)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(R.string.message_clear_historys)
                .setPositiveButton(R.string.common_ok, new ClearConfirmListener(this))
                .setNegativeButton(R.string.common_cancel, new CancelClickListener(this));
        LayoutInflater inflater = LayoutInflater.from(context);
        View checkboxContainer =
                inflater.inflate(R.layout.checkbox_layout_in_dialog, null);
        CheckBox check = (CheckBox) checkboxContainer.findViewById(R.id.checked);
        check.setChecked(true);
        check.setOnCheckedChangeListener(new CheckedChangeListener(this));
        TextView text = (TextView) checkboxContainer.findViewById(R.id.checked_text);
        text.setText(R.string.delete_with_apk_file);
        // The checkbox layout becomes the dialog's custom view. Confirm runs ClearConfirmListener;
        // cancel runs CancelClickListener.
        builder.setView(checkboxContainer);
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 为了批处理批量完成下载任务 《继续》按钮
     */
    public void resumeAllDownloads() {
        // Sums every downloading task's size for a single limit check and joins the package names;
        // for example, tasks a and b give "_a_b" for the statistic.
        StringBuilder stringBuilder = new StringBuilder("");
        long size = 0L;
        for (AppDownloadTask downloadingTask : downloadManager.getDownloadingTasks().values()) {
            size += downloadingTask.getSize();
            stringBuilder.append("_").append(downloadingTask.getPackageName());
        }
        final String keysStr = stringBuilder.toString();
        // Within the limit, everything resumes at once. Otherwise a limit dialog asks first, and
        // ResumeAllClickListener resumes all tasks on confirm.
        if (AppInstallChecker.isDownloadAllowed(context, size, false)) {
            downloadManager.resumeAll();
        } else {
            // The dialog flag is true when exactly one task is downloading and false when there
            // are several.
            if (downloadManager.getDownloadingTasks().size() == 1) {
                UiUtils2.createDownloadLimitDialog(context, AppInstallChecker.getDownloadLimit(context),
                        true, new ResumeAllClickListener(this, keysStr)).show();
            } else {
                UiUtils2.createDownloadLimitDialog(context, AppInstallChecker.getDownloadLimit(context),
                        false, new ResumeAllClickListener(this, keysStr)).show();
            }
        }
    }

    /**
     * Removes the item at index. A completed task loses its record and files; an unfinished one is
     * recorded in statistics and then cancelled. An out-of-range index removes nothing, but the
     * list is still refreshed.
     */
    @Override
    public void onScrollStateChanged(int index) {
        if (index < adapter.getCount()) {
            AppDownloadTask task = (AppDownloadTask) adapter.getItem(index);
            if (task != null) {
                String toast;
                if (task.isDownloadComplete()) {
                    downloadManager.removeFinishedTaskAndFiles(task.sourceKey);
                    toast = context.getString(R.string.toast_delete_app_history, task.signMd5);
                    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                } else {
                    ActionDataManager.setString(context, 68131024, task.packageName);
                    if (task.isHidden()) {
                        ActionDataManager.setString(context, 68131182, task.packageName);
                    }
                    ActionDataManager.putLong(context, 68131027, task.elapsedTime);
                    toast = context.getString(R.string.toast_delete_app_download, task.signMd5);
                    Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
                    downloadManager.cancelTask(task);
                }
            }
        }
        refreshList();
    }

    /**
     * Resumes immediately when the size is within the limit or the task is paused. Otherwise a
     * limit dialog offers to continue, and ContinueDownloadClickListener then resumes without
     * checking again.
     */
    public void resumeWithLimitCheck(final Context context, AppDownloadTask task) {
        Logger.log(TAG, "resumeWithCheckLimitSize status=" + task.getStatus());
        if (task != null) {
            if (AppInstallChecker.isDownloadAllowed(context, task.getSize(), task.hasInstallFlag())
                    || task.getStatus() == DownloadStatus.PAUSE) {
                downloadManager.resumeTask(task);
            } else {
                Dialog dialog
                        = UiUtils2.createDownloadLimitDialog(context, AppInstallChecker.getDownloadLimit(context)
                        , true, new ContinueDownloadClickListener(this, task, context));
                dialog.show();
            }
        }
    }

    /**
     * Applies the same rule as resumeWithLimitCheck to an AppInfoOv: a paused app or a size within
     * the limit downloads at once, and anything else goes through the limit dialog and
     * ContinueAppInfoListener.
     */
    public void resumeAppInfo(Context context, AppInfoOv appInfo) {
        if (AppInstallChecker.isDownloadAllowed(context, appInfo.getSize(), appInfo.hasDownloadLimit())
                || appInfo.getState() == AppState.PAUSED) {
            DownloadUtils.downloadApp(context, appInfo);
        } else {
            Dialog dialog = UiUtils2.createDownloadLimitDialog(context
                    , AppInstallChecker.getDownloadLimit(context)
                    , true, new ContinueAppInfoListener(this, context, appInfo));
            dialog.show();
        }
    }

    /**
     * Chooses by the button's current text, which updateHeader sets: the pause-all text pauses
     * everything, and any other text resumes all through the limit check.
     */
    @Override
    public void onActionClick(View v) {
        if (TextUtils.equals(((Button) v).getText(), context.getString(R.string.tab_action_pause_all))) {
            ActionDataManager.putInt(context, 82331046);
            downloadManager.pauseAll();
        } else {
            ActionDataManager.putInt(context, 82331047);
            resumeAllDownloads();
        }
    }

    /**
     * Dispatches a row action by its what code; data must be the row's AppDownloadTask. Codes 0,
     * 1, 2, 3, 5, 7, 8 and 12 are handled, and any other value does nothing.
     */
    @Override
    public void onItemAction(View v, int position, int what, Object data) {
        AppDownloadTask task = (AppDownloadTask) data;
        switch (what) {
            case 0: {
                ActionDataManager.putInt(context, 82331043);
                // Downloaded bytes in whole KB; for example, 5,000,000 bytes give 4882, which is
                // added to the running total under this key.
                int dataDownloadKBSize = (int) (task.downloadedBytes / 1024);
                ActionDataManager.addInt(context, 68131025, dataDownloadKBSize);
                task.setHidden(false);
                downloadManager.pauseTask(task);
            }
            break;

            // Codes 1 and 2 both resume through the limit check and differ only in the statistic
            // they record.
            case 1: {
                ActionDataManager.putInt(context, 82331044);
                resumeWithLimitCheck(context, task);
            }
            break;
            case 2: {
                ActionDataManager.putInt(context, 82331045);
                resumeWithLimitCheck(context, task);
            }
            break;
            case 3: {
                ActionDataManager.putInt(context, 82331042);
                // If the file exists, a non-upgrade task installs directly and an upgrade task
                // shows the broken-package dialog, whose confirm downloads again. If the file is
                // missing, the finished record is dropped and the app is downloaded again.
                if (task.isSaveFileExists()) {
                    if (!task.isUpgrade()) {
                        AppManagerUtils.installDownloadedApp(context, task, true);
                    } else {
                        Dialog dialog = UiUtils2.createPackageBrokenDialog(context, task, new RedownloadClickListener(this, task));
                        dialog.show();
                    }
                } else {
                    downloadManager.removeFinishedTaskAndFiles(task.sourceKey);
                    resumeAppInfo(context, task.toAppInfo());
                    Toast.makeText(context, R.string.toast_redownload_package, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case 5: {
                if (UnopenedAppsWarnBar.isDownloadClicked()) {
                    ActionDataManager.setString(context, 68131235, task.getPackageName());
                }
                // Plain URL downloads, marked by this app id, open the saved installer file; all
                // others launch the installed app by package name.
                if ("normal_url_download".equals(task.getAppId())) {
                    AppManagerUtils.openApkFile(context, task.getPackageName(), task.getSavePath());
                } else {
                    AppManagerUtils.openInstalledApp(context, task.getPackageName());
                }
            }
            break;
            case 7: {
                PageInfo current = new PageInfo("downloadManager", "local://downloadManager", "");
                // Sets the download manager as the current page-path entry before the detail
                // screen opens.
                PagePathManager.getInstance().getCurrentPage().setInfo(current);
                ActionDataManager.putInt(context, 82331040);
                AppInfoOv ov = task.toAppInfo();
                AppDetailActivity.start(context, ov.getDocId(), ov.getPackageName(),
                        23, "", position);
            }
            break;
            case 8: {
                ActionDataManager.putInt(context, 82331041);
                // The array order of task, view and position must match what DownloadHandler
                // unpacks for message 1.
                Object[] objects = new Object[3];
                objects[0] = task;
                objects[1] = v;
                objects[2] = position;
                Message m = handler.obtainMessage(1, objects);
                handler.sendMessage(m);
            }
            break;
            case 12: {
                ActionDataManager.putInt(context, 82331039);
                showDeleteDialog();
            }
            break;
        }
    }

    /**
     * Collapses the expanded row with animation if its task is still known, and always clears
     * pending. When the row's view can't be found, the started flag is cleared directly, because
     * no hide animation will do it.
     */
    public void dismissPending() {
        if (hasPendingAction()) {
            // The stored view is looked up again through the adapter before use, with the old view
            // passed along.
            pending.view = adapter.findViewByTag(pending.app, pending.view);
            if (pending.view != null) {
                setMoreItemDismissCallback(pending.view, pending.app);
            } else {
                pending.app.setStarted(false);
            }
        }
        pending = null;
    }

    /**
     * The header stays hidden until updateHeader reports an empty list while the adapter still has
     * rows.
     */
    @Override
    protected void onAdapterReady() {
        // mgrEmptyView must be set before setEmptyVisible uses it; the constructor's refreshList
        // already reaches that.
        View emptyViewLayout = View.inflate(context, R.layout.download_mgr_empty_header, null);
        listView.addHeaderView(emptyViewLayout);
        mgrEmptyView = emptyViewLayout.findViewById(R.id.ll_mgr_empty);
        mgrEmptyView.setVisibility(View.GONE);
    }

    @Override
    public BaseAppAdapter createAdapter() {
        return new DownloadListAdapter(context, listView, this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Unregisters both listeners from the shared registry so it stops calling into this fragment,
     * collapses any expanded row without animation, and resets the warn bar's download-clicked
     * flag that case 5 reads.
     */
    @Override
    public void onDestroy() {
        appStateRegistry.removeStateListener(appStateListener);
        appStateRegistry.removeProgressListener(progressListener);
        clearPending();
        UnopenedAppsWarnBar.setDownloadClicked(false);
    }

    /**
     * Works like dismissPending but without animation: the row is hidden at once and the started
     * flag is cleared immediately. AppStateListenerImpl calls it when the pending task finishes or
     * starts installing.
     */
    public void clearPending() {
        if (hasPendingAction()) {
            pending.view = adapter.findViewByTag(pending.app, pending.view);
            if (pending.view != null && pending.view instanceof ActionMoreItemView) {
                ((ActionMoreItemView) pending.view).hide();
            }
            pending.app.setStarted(false);
        }
        pending = null;
    }

    /**
     * Collapses any other expanded row first, then toggles the tapped row: a started row collapses
     * and any other row expands.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismissPending();
        // 头部会占据ingore位置
        int ppos = position - listView.getHeaderViewsCount();
        // For example, with one header, position 3 maps to item 2; a tap on the header gives a
        // negative index and falls back to item 0.
        Object item = adapter.getItem(ppos <= 0 ? 0 : ppos);
        if (item != null && item instanceof AppDownloadTask) {
            AppDownloadTask task = (AppDownloadTask) item;
            // started is set by MoreItemCallback when expansion begins and cleared when a collapse
            // finishes.
            if (task.isStarted()) {
                setMoreItemDismissCallback(view, task);
            } else {
                setMoreItemCallback(view, task);
            }
        }
    }
}
