package com.baidu.androidstore.appmanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cache.userinfo.DownloadDao;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.data.InstallDateComparator;
import com.baidu.androidstore.downloads.DownloadDispatcher;
import com.baidu.androidstore.downloads.DownloadProgressListener;
import com.baidu.androidstore.downloads.DownloadStatus;
import com.baidu.androidstore.downloads.DownloadStatusListener;
import com.baidu.androidstore.downloads.provider.DownloadContract;
import com.baidu.androidstore.downloads.provider.DownloadMonitor;
import com.baidu.androidstore.startup.NetworkListener;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.startup.StatusMonitor;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.download.DownloadReport;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeChangeListener;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.utils.AsyncWorker;
import com.baidu.androidstore.utils.BspatchUtils;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.RootChecker;
import com.baidu.androidstore.utils.UiHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manage download apps of androidstore
 */
public class AppDownloadManager {
    private static volatile AppDownloadManager sInstance;
    final Context context;
    final ConcurrentHashMap<String, AppDownloadTask> downloadTasks;
    final ConcurrentHashMap<String, AppDownloadTask> finishedTasks;
    final ConcurrentHashMap<Long, String> taskKeysById;
    final DownloadDao taskStore;
    final AppStateManager appStateManager;
    final UpgradeManager upgradeManager;
    private final DownloadDispatcher downloadManager;
    private final DownloadStatusListener downloadObserver;
    private final DownloadProgressListener downloadSessionObserver;
    private final ArrayList<AppDownloadTask> pendingTasks;
    private final NetworkListener networkListener = new NetworkListener() {
        @Override
        public void onNetworkChanged(int oldNetType, int newNetType) {
            // type 0 pauses the active downloads, type 1 starts the downloads waiting for WLAN
            if (newNetType == 0) {
                UiHandler.postDelayed(wifiRefreshTask, 800);
            } else if (newNetType == 1) {
                Logger.debug("AppDownloadManager", "onNetworkSwitched : NetworkType == " + newNetType);
                UiHandler.postDelayed(startLaterDownloadTask, 500);
            }
        }

        @Override
        public void onNetworkConnected(int newNetType) {
            if (newNetType == 0) {
                UiHandler.postDelayed(wifiRefreshTask, 800);
            } else if (newNetType == 1) {
                Logger.debug("AppDownloadManager", "onNetworkSwitched : networkType == " + newNetType);
                UiHandler.postDelayed(startLaterDownloadTask, 500);
            }
        }

        @Override
        public void onNetworkDisconnected(int newNetType) {
        }
    };
    private final AppStateChangeListener appStateListener;
    final Runnable wifiRefreshTask = new Runnable() {
        @Override
        public void run() {
            resumeWifiDownloads();
        }
    };
    private final Runnable refreshBroadcastTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent("com.baidu.androidstore.UPDATE_CHECK_KEEP_SILENT");
            context.sendBroadcast(intent);
        }
    };
    private UpgradeChangeListener upgradeListener = new UpgradeChangeListener() {
        @Override
        public void onUpgradeFound(UpgradeFileInfo upgradeInfo) {
            String key = AppManagerUtils.buildPackageKey(StoreApplication.getAppPackageName(),
                    upgradeInfo.versionCode);
            cancelIfUnfinished(key);
            cleanupFinishedTask(key);
        }

        @Override
        public void onUpgradeFoundFlagged(UpgradeFileInfo upgradeInfo, boolean blacklisted) {

        }

        @Override
        public void onUpgradeChanged(UpgradeFileInfo upgradeInfo) {

        }

        @Override
        public void onUpgradeChangedFlagged(UpgradeFileInfo upgradeInfo, boolean blacklisted) {
            String key = AppManagerUtils.buildPackageKey(StoreApplication.getAppPackageName(),
                    upgradeInfo.versionCode);
            cancelIfUnfinished(key);
            cleanupFinishedTask(key);
        }
    };

    private AppDownloadManager(Context context) {
        this.context = context;
        downloadTasks = new ConcurrentHashMap<String, AppDownloadTask>();
        finishedTasks = new ConcurrentHashMap<String, AppDownloadTask>();
        taskKeysById = new ConcurrentHashMap<Long, String>();
        pendingTasks = new ArrayList<AppDownloadTask>();

        downloadManager = DownloadDispatcher.getInstance(this.context);

        downloadObserver = new DownloadStatusObserver(this);
        downloadSessionObserver = new DownloadProgressObserver(this);
        downloadManager.addStatusListener(downloadObserver);
        downloadManager.addProgressListener(downloadSessionObserver);

        appStateManager = AppStateManager.getInstance(this.context);
        appStateListener = new AppStateObserver(this);
        // listen for the internal use flags
        AppStateFilter filter = new AppStateFilter();
        filter.setFlags(AppState.INSTALLED, AppState.UNINSTALLED);
        appStateManager.addStateListener(appStateListener, filter);

        taskStore = new DownloadDao(this.context);

        NetworkManager.getInstance(this.context).addListener(networkListener);

        upgradeManager = UpgradeManager.getInstance(this.context);
        upgradeManager.addListener(upgradeListener);
    }

    /**
     * Get the singleton instance of AppDownloadManager
     *
     * @return the singleton
     */
    public static AppDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AppDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new AppDownloadManager(context.getApplicationContext());
                }
            }
        }

        return sInstance;
    }

    /**
     * Load all the finished and unfinished tasks from the database and refresh the app states.
     */
    public void persistTasks() {
        taskStore.loadAll(downloadTasks, finishedTasks);
        reloadTasks();
        appStateManager.notifyAppListeners(countActiveTasks());
    }

    /**
     * Verify and install a task that is downloaded completely.
     *
     * @param task task to be started
     * @param mayInstall when false, broken packages are reported and the install may be prompted
     */
    void startTask(final AppDownloadTask task, final boolean mayInstall) {
        if ("normal_url_download".equals(task.getAppId())) {
            // a file from a web page, such as a ringtone from the ringtone pages
            UserTaskHandler.getInstance(context).getRingtoneText(1, task.getSourceKey());
            return;
        }

        final boolean isDelta;
        final AppTag tag = task.getTag();
        if (tag == null || TextUtils.isEmpty(tag.getPatchUrl()) ||
                upgradeManager.getCurrentInfo().isPatchReady(tag.getPatchMd5())) {
            isDelta = true;
        } else {
            isDelta = false;
        }

        final boolean noMd5 = TextUtils.isEmpty(task.apkMd5);
        if (noMd5 && isDelta) {
            task.setUpgrade(false);
            AppManagerUtils.installDownloadedApp(context, task, task.isDownloaded());
        } else {
            final boolean hasSystemTag = AppManagerUtils.isSystemAppInstalled(context);
            final boolean rootGranted = RootChecker.isRootGranted(context);
            final boolean isSelf = context.getPackageName().equals(task
                    .getPackageName()) &&
                    hasSystemTag && !DeviceUtils.isSelfUpdateDisabled(context);
            final boolean promptInstall = !mayInstall;
            final boolean willInstall = (promptInstall && (hasSystemTag || rootGranted))
                    || isSelf;
            if (willInstall) {
                task.setState(AppState.INSTALLING);
            }

            new AsyncWorker<AppDownloadTask, Void, Boolean[]>() {
                @Override
                protected Boolean[] doInBackground(AppDownloadTask... params) {
                    super.doInBackground(params);
                    boolean success;
                    AppDownloadTask task = params[0];
                    Boolean[] verification = new Boolean[] {
                            false, false, false
                    };
                    if (task.savePath == null) {
                        task.savePath = "";
                    } else {
                        if (DeviceUtils.fileExists(task.savePath)) {
                            if (!isDelta) {
                                if (!TextUtils.isEmpty(tag.getPatchMd5())) {
                                    String md5 = DeviceUtils.getFileMd5(new File(task.savePath));
                                    if (!tag.getPatchMd5().equalsIgnoreCase(md5)) {
                                        ActionDataManager.addInt(context, 68131311, 2);
                                        return verification;
                                    }
                                }

                                InstalledAppInfo info = AppInstallManager
                                        .getInstance(context)
                                        .getAppInstallByPackage(task
                                                .getPackageName());
                                if (info != null) {
                                    String oldApk = info.getApkPath(); // the full path of the old APK
                                    if (TextUtils.isEmpty(oldApk) || !DeviceUtils.fileExists(oldApk)) {
                                        ActionDataManager.addInt(context, 68131311, 6);
                                        return verification;
                                    }

                                    String patch = task.savePath; // the path of the patch file
                                    String newApk = task.savePath + ".tmp"; // the temp package path
                                    success = BspatchUtils.applyPatch(oldApk, newApk, patch);
                                    verification[0] = success;
                                    if (success) {
                                        File apkFile = new File(patch);
                                        File newApkFile = new File(newApk);
                                        apkFile.delete();
                                        newApkFile.renameTo(apkFile);
                                    } else {
                                        new File(newApk).delete();
                                        ActionDataManager.addInt(context, 68131311, 3);
                                        return verification;
                                    }
                                }
                            }

                            if (!noMd5) {
                                String md5 = DeviceUtils.getFileMd5(new File(task.savePath));
                                verification[1] = task.apkMd5.equalsIgnoreCase(md5);
                                if (!verification[1]) {
                                    if (!isDelta) {
                                        ActionDataManager.addInt(context, 68131311, 4);
                                    }

                                    return verification;
                                }
                            }

                            if (!isDelta) {
                                ActionDataManager.addInt(context, 68131311, 0);
                            }
                        }
                    }

                    return verification;
                }

                @Override
                protected void onPostExecute(Boolean[] result) {
                    super.onPostExecute(result);
                    boolean patchFailed = false;
                    boolean md5Failed = false;
                    if (!isDelta) {
                        if (!result[0]) {
                            patchFailed = true;
                            upgradeManager.updateCurrentInfo(tag.getPatchMd5(), true);
                            if (!mayInstall) {
                                md5Failed = true;
                                String msg = context.getString(R.string.toast_package_broken,
                                        task.signMd5);
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            upgradeManager.updateCurrentInfo(tag.getPatchMd5(), false);
                        }

                        AppUpdateInfo updateInfo = AppManager.getInstance(context).getUpdateInfo(
                                task.getSourceKey());
                        if (updateInfo != null) {
                            PatchInfo patchInfo = updateInfo.getPatchInfo();
                            if (patchInfo != null) {
                                patchInfo.setReady(patchFailed);
                            }
                        }
                    }

                    if (!noMd5) {
                        if (!result[1]) {
                            task.setUpgrade(true);
                            if (!mayInstall) {
                                if (!md5Failed) {
                                    String msg = context.getString(R.string.toast_package_broken,
                                            task.signMd5);
                                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else {
                            task.setUpgrade(false);
                        }
                    }

                    if (!task.isUpgrade()) {
                        if (willInstall) {
                            AppManagerUtils
                                    .installDownloadedApp(context, task, task.isDownloaded());
                        } else if (promptInstall) {
                            AppManagerUtils.installApp(context, task);
                        }
                    } else if (willInstall) {
                        task.setState(AppState.FINISH);
                        appStateManager.putAppState(task.sourceKey, task.getState());
                    }

                    taskStore.refresh(task);
                }
            }.execute(task);
        }
    }

    /**
     * Add a task into the finished queue.
     *
     * @param task the task to add
     */
    void addFinishedTask(AppDownloadTask task) {
        if (task == null) {
            return;
        }
        String key = task.getSourceKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (!finishedTasks.containsKey(key)) {
            finishedTasks.put(key, task);
            taskStore.save(task);
        }
    }

    /**
     * Query whether the task is active
     *
     * @param task the task to query
     * @return whether the task is a valid task that is downloading
     */
    private boolean isDownloadingState(AppDownloadTask task) {
        if (!isTaskValid(task)) {
            return false;
        }

        boolean isDownloading = false;
        switch (task.getState()) {
            case STARTUP:
            case WAITING:
            case RESUME:
            case DOWNLOADING:
                isDownloading = true;
                break;
            default:
                break;
        }

        return isDownloading;
    }

    /**
     * Query whether the task is paused or failed
     *
     * @param task a task that be downloaded or failed to download
     * @return whether the task is paused or failed
     */
    private boolean isPausedOrFailed(AppDownloadTask task) {
        if (!isTaskValid(task)) {
            return false;
        }

        boolean isPaused = false;
        switch (task.getState()) {
            case PAUSED:
            case FAILED:
                isPaused = true;
                break;
            default:
                break;
        }

        return isPaused;
    }

    /**
     * Enable the requested task only if it is the sole active download, and disable
     * the other active tasks.
     *
     * @param requestedTask the task whose download is running
     */
    void updateOtherTasksState(final AppDownloadTask requestedTask) { // NOSONAR
        Set<Long> ids = DownloadMonitor.getInstance().getActiveTaskIds();
        if (ids == null) {
            return;
        }

        List<Long> downloadingIds = null;
        try {
            downloadingIds = new ArrayList<Long>(ids);
        } catch (Exception e) { // NOSONAR
        }
        if (downloadingIds == null) {
            return;
        }

        if (downloadingIds.size() > 1) {
            requestedTask.setEnabled(false);
        } else {
            requestedTask.setEnabled(true);
        }

        for (long id : downloadingIds) {
            if (id != requestedTask.downloadId) {
                for (AppDownloadTask task : downloadTasks.values()) {
                    if (task.downloadId == id) {
                        task.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Remove a running task by the source key.
     *
     * @param key the source key to locate a task
     */
    void removeDownloadingTask(String key) {
        AppDownloadTask task = downloadTasks.remove(key);
        if (task != null) {
            long downloadId = task.getDownloadId();
            taskKeysById.remove(downloadId);
            taskStore.deleteBySourceKey(key);
        }
    }

    // A completed task in FINISH state that has an inner url.
    private boolean isFinishedTask(AppDownloadTask task) {
        return task != null && task.isDownloaded() && task.getState() == AppState.FINISH &&
                task.isSupportPatch();
    }

    /**
     * Remove a finished task by the source key together with its record in the task store.
     *
     * @param shouldDelete whether the downloaded files of the task are deleted too.
     */
    public void removeFinishedTask(String key, boolean shouldDelete) {
        AppDownloadTask task = finishedTasks.remove(key);
        if (task != null) {
            taskStore.deleteBySourceKey(key);
            if (shouldDelete) {
                DeviceUtils.deleteFile(task.savePath);
            }

            if (!task.isBackgroundDownloaded()) {
                AppState state = task.getState();
                if (state == AppState.INSTALLED || state == AppState.INSTALLING) {
                    // do nothing
                } else {
                    appStateManager.putAppState(task.sourceKey, AppState.DELETE);
                }
            }
        }
    }

    /**
     * Add a downloading task into the task queue and pause it.
     *
     * @param task the task to add
     */
    public void addAndPauseTask(AppDownloadTask task) {
        if (task == null) {
            return;
        }
        String key = task.getSourceKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (!downloadTasks.containsKey(key)) {
            Logger.debug("AppDownloadManager", "addDownloadAndPause : " + task.signMd5);
            downloadTasks.put(key, task);
            taskKeysById.put(task.getDownloadId(), key);

            taskStore.save(task);
            pauseTask(task);
            appStateManager.notifyAppListeners(countActiveTasks());
        }
    }

    /**
     * Add a downloading task into the task queue.
     *
     * @param task the task to add
     */
    public void addDownloadingTask(AppDownloadTask task) {
        if (task == null) {
            return;
        }
        String key = task.getSourceKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (!downloadTasks.containsKey(key)) {
            downloadTasks.put(key, task);
            taskKeysById.put(task.getDownloadId(), key);

            taskStore.save(task);
        }
    }

    /**
     * Determine whether there is a completed task in FINISH state with an inner url.
     *
     * @param key the source key of the task. If this is null or empty, all tasks are checked.
     * @return true if there is such a task
     */
    public boolean hasActiveTask(String key) {
        if (TextUtils.isEmpty(key)) {
            for (AppDownloadTask task : downloadTasks.values()) {
                if (isFinishedTask(task)) {
                    return true;
                }
            }

            for (AppDownloadTask task : finishedTasks.values()) {
                if (isFinishedTask(task)) {
                    return true;
                }
            }

            return false;
        } else {
            if (downloadTasks.containsKey(key) && isFinishedTask(downloadTasks.get(key))) {
                return true;
            }

            return finishedTasks.containsKey(key) &&
                    isFinishedTask(finishedTasks.get(key));
        }
    }

    /**
     * Get the count of downloading tasks. The failed tasks are excluded.
     *
     * @return the amount of the running tasks
     */
    public int countActiveTasks() {
        int count = 0;
        for (AppDownloadTask task : downloadTasks.values()) {
            if (!task.isBackgroundDownloading()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Get the finished tasks.
     *
     * @return the tasks in finished queue
     */
    public ConcurrentHashMap<String, AppDownloadTask> getFinishedTasks() {
        return finishedTasks;
    }

    /**
     * Get the downloading tasks.
     *
     * @return the downloading tasks.
     */
    public ConcurrentHashMap<String, AppDownloadTask> getDownloadingTasks() {
        return downloadTasks;
    }

    /**
     * Get the downloading task whose package matches the specified one.
     *
     * @param key source key of the task
     * @return the task whose package matches the specified one
     */
    public AppDownloadTask getDownloadingTask(String key) {
        if (key != null) {
            return downloadTasks.get(key);
        }
        return null;
    }

    /**
     * Get the task whose state is finished.
     *
     * @return the task whose state is finished or null
     */
    public AppDownloadTask getFinishedTask(String key) {
        if (key != null) {
            return finishedTasks.get(key);
        } else {
            return null;
        }
    }

    /**
     * Get the finished task whose package file is ready to install.
     *
     * @param key source key of the task
     * @return the task or null
     */
    public AppDownloadTask getInstallableTask(String key) {
        AppDownloadTask result = null;
        if (key != null) {
            AppDownloadTask task = getFinishedTask(key);
            if (task != null && task.isDownloadComplete() && task.isSaveFileExists()) {
                result = task;
            }
        }
        return result;
    }

    /**
     * Handle the result of app actions.
     *
     * @param info the info about the result
     */
    public void onAppActionResult(AppActionInfo info) {
        if (info == null || TextUtils.isEmpty(info.key)) {
            return;
        }

        AppDownloadTask task = finishedTasks.get(info.key);
        if (task == null || info.success) {
            return;
        }

        task.setState(AppState.FINISH);
        taskStore.refresh(task);
        DownloadStatsCounter.getInstance(context).recordInstallFailure(task);

        if (TextUtils.equals(context.getPackageName(), task.packageName)) {
            AppConfig.getInstance(context).setUpgradeInstallType(-1);
        }

        if (info.silent) {
            appStateManager.putAppState(task.sourceKey, task.getState());

            String msg = context.getString(R.string.app_install_silent_failed,
                    task.getSignMd5());
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

            AppManagerUtils.installApp(context, task);
        }

        ActionDataManager.putInt(context, 82331111);
        ActionDataManager.setString(context, 68131071,
                task.getPackageName());
        AppInstallManager.getInstance(context).onInstallFailed(info.key);
    }

    /**
     * Delete the specified finished task and the downloaded files of it.
     *
     * @param key source key for locating the task
     */
    public void removeFinishedTaskAndFiles(String key) {
        removeFinishedTask(key, true);
    }

    // Try to report the download session data.
    public void reportDownloadSession(AppDownloadTask task, String code) {
        if (task.isSessionActive()) {
            DownloadReport report = new DownloadReport();
            report.collectReport(context, task, code);
            task.endSession();
        } else {
            Logger.debug("DownloadSession", "session not started:" + task.downloadId + " " +
                    task.getPackageName());
        }
    }

    /**
     * Cancel a task to download.
     *
     * @param task the task to cancel
     */
    public void cancelTask(final AppDownloadTask task) {
        if (isTaskValid(task)) {
            downloadManager.delete(task.downloadId);

            removeDownloadingTask(task.sourceKey);

            if (!task.isBackgroundDownloading()) {
                appStateManager.putAppState(task.sourceKey, AppState.DELETE);
                appStateManager.notifyAppListeners(countActiveTasks());

                scheduleRefresh();
            }

            if (task.getStatus() == DownloadStatus.DOWNLOADING) {
                reportDownloadSession(task, "c");
            }
        }
    }

    /**
     * Cancel a downloading task, specified by the source key.
     *
     * @param key the source key of the task.
     */
    public void cancelTaskByKey(String key) {
        AppDownloadTask task = downloadTasks.get(key);
        if (task != null) {
            cancelTask(task);
        }
    }

    /**
     * Cancel all tasks that are not finished.
     */
    public void cancelAllUnfinished() {
        for (AppDownloadTask task : downloadTasks.values()) {
            if (!task.isBackgroundDownloading()) {
                cancelTask(task);
            }
        }
    }

    /**
     * Cancel a unfinished task, specified by the package name.
     *
     * @param key the source key of the task.
     */
    public void cancelIfUnfinished(String key) {
        AppDownloadTask task = downloadTasks.get(key);
        if (task != null && task.isBackgroundDownloading()) {
            cancelTask(task);
        }
    }

    /**
     * Start or pause the silent downloads depending on the device status.
     */
    public void silentDownloadAll() {
        StatusMonitor monitor = StatusMonitor.getInstance(context);
        if (monitor.getBatteryScale() < 30 && monitor.getBatteryLevel() != 2) {
            pauseSilentTasks();
        } else {
            final boolean hasBd = hasSilentTask();
            Logger.debug("silent_tag", "silent download hasBd:" + hasBd);
            for (AppDownloadTask task : downloadTasks.values()) {
                if (task.isBackgroundDownloading()) {
                    if (hasBd && task.getRetryCount() != 4) {
                        pauseTask(task);
                        Logger.debug("AppDownloadManager",
                                "skip other type name:" + task.getPackageName());
                    } else {
                        Logger.debug("AppDownloadManager",
                                "silent download name:" +
                                        task.getPackageName() + " silentType:" +
                                        task.getRetryCount());
                        if (task.getState() != AppState.FAILED) {
                            resumeTask(task);
                        } else {
                            boolean btSilentDownload = DownloadContract.shouldRetry(task.errorCode);
                            if (btSilentDownload) {
                                resumeTask(task);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Pause all the silent downloads
     */
    public void pauseSilentTasks() {
        for (AppDownloadTask task : downloadTasks.values()) {
            if (task.isBackgroundDownloading()) {
                pauseTask(task);
            }
        }
    }

    /**
     * Determine whether there is any silent downloading tasks
     *
     * @return true if there is a silent task
     */
    public boolean hasSilentTask() {
        for (AppDownloadTask task : downloadTasks.values()) {
            if (task.isBackgroundDownloading() && task.getRetryCount() == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pause the active downloads that are not silent and remember them.
     */
    public void resumeWifiDownloads() {
        boolean triggerState = false;
        for (AppDownloadTask task : downloadTasks.values()) {
            if (isDownloadingState(task) && !task.isBackgroundDownloading()) {
                if (task.getState() == AppState.PAUSED || task.isHidden()) {
                } else {
                    triggerState = true;
                }
                pauseTask(task);
                if (!pendingTasks.contains(task)) {
                    pendingTasks.add(task);
                }
            }
        }

        if (AppManager.getInstance(context).hasPendingInstall()) {
            triggerState = true;
        }

        if (triggerState) {
            appStateManager.notifyInstallListeners(1000);
        }
    }

    /**
     * Runs {@code startLaterDownloadsByWifi} when posted.
     */
    final Runnable startLaterDownloadTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug("AppDownloadManager", "async requestStartLaterDownloadByWifi");
            startLaterDownloadsByWifi();
        }
    };

    /**
     * Start the downloads that were suspended to wait for WLAN.
     */
    final void startLaterDownloadsByWifi() {
        Logger.debug("AppDownloadManager", "requestStartLaterDownloadByWifi");
        for (AppDownloadTask task : downloadTasks.values()) {
            if (task.isHidden() && isPausedOrFailed(task)) {
                resumeTask(task);
                Logger.debug("AppDownloadManager",
                        "requestStartLaterDownloadByWifi : app name = " + task
                                .signMd5);
            }
        }
    }

    /**
     * Remove an updated finished task, specified by the source key, and delete its files.
     *
     * @param key the source key of the task.
     */
    public void cleanupFinishedTask(String key) {
        AppDownloadTask task = finishedTasks.remove(key);
        if (task != null && task.isBackgroundDownloaded()) {
            taskStore.deleteBySourceKey(key);
            DeviceUtils.deleteFile(task.savePath);
        }
    }

    /**
     * Remove the finished tasks.
     */
    public void clearFinishedTasks() {
        if (finishedTasks.isEmpty()) {
            return;
        }

        for (AppDownloadTask task : finishedTasks.values()) {
            if (!task.isBackgroundDownloaded()) {
                finishedTasks.remove(task.getSourceKey());
                AppState state = task.getState();
                if (state == AppState.INSTALLED || state == AppState.INSTALLING) {
                    // do nothing
                } else {
                    appStateManager.putAppState(task.sourceKey, AppState.DELETE);
                }
            }
        }

        taskStore.deleteByStatus(2);
    }

    /**
     * Set an installing task back to the finished state.
     *
     * @param task the task to reset
     */
    public void resetInstallingTask(AppDownloadTask task) {
        if (task != null && task.getState() == AppState.INSTALLING) {
            task.setState(AppState.FINISH);
            taskStore.refresh(task);
            appStateManager.putAppState(task.sourceKey, task.getState());
        }
    }

    /**
     * Update the finished task after its app was uninstalled.
     *
     * @param key the source key of the task
     */
    public void onAppUninstalled(String key) {
        AppDownloadTask task = finishedTasks.get(key);
        if (task != null) {
            task.setState(AppState.UNINSTALLED);
            taskStore.refresh(task);
        }

        appStateManager.updateAppStateExcept(key, AppState.UNINSTALLED, appStateListener);

        if (task != null && task.isSaveFileExists()) {
            task.setState(AppState.FINISH);
            taskStore.refresh(task);
            appStateManager.putAppState(key, AppState.FINISH);
        }
    }

    /**
     * Delete the downloaded files of the finished tasks on a background thread.
     */
    public void deleteFinishedTaskFiles() {
        final ArrayList<String> paths = new ArrayList<String>();
        for (AppDownloadTask task : finishedTasks.values()) {
            if (!task.isBackgroundDownloaded()) {
                paths.add(task.savePath);
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String path : paths) {
                    DeviceUtils.deleteFile(path);
                }
            }
        }).start();
    }

    /**
     * Update the finished task after its app was installed.
     *
     * @param key the source key of the task
     */
    public void onAppInstalled(String key) {
        AppDownloadTask task = finishedTasks.get(key);
        if (task != null) {
            task.setState(AppState.INSTALLED);
            taskStore.refresh(task);
            // the install tasks whose app list holds the app the store downloaded
            UserTaskHandler.getInstance(context).getInstallRecommendText(1, key, task.getAppId());
            UserTaskHandler.getInstance(context).getInstallAdsText(1, key, task.getAppId());
        }

        appStateManager.updateAppStateExcept(key, AppState.INSTALLED, appStateListener);
    }

    /**
     * Pause a downloading task.
     *
     * @param task the task to pause
     */
    public void pauseTask(AppDownloadTask task) {
        if (isDownloadingState(task)) {
            downloadManager.pause(new long[] {task.downloadId});
            task.setState(AppState.PAUSED);

            if (!task.isBackgroundDownloading()) {
                appStateManager.putAppState(task.sourceKey, AppState.PAUSED);
                scheduleRefresh();
            }

            taskStore.refresh(task);
        }
    }

    /**
     * Pause all the active tasks.
     */
    public void pauseAll() {
        long[] taskIds = new long[downloadTasks.size()];
        int i = 0;
        for (AppDownloadTask task : downloadTasks.values()) {
            if (isDownloadingState(task)) {
                taskIds[i] = task.downloadId;
                task.setState(AppState.PAUSED);
                if (!task.isBackgroundDownloading()) {
                    appStateManager.putAppState(task.sourceKey, AppState.PAUSED);
                }

                if (task.isHidden()) {
                    task.setHidden(false);
                }

                taskStore.refresh(task);
            }
            i++;
        }

        downloadManager.pause(taskIds);

        scheduleRefresh();
    }

    /**
     * Resume a paused or failed task.
     *
     * @param task the task to resume
     */
    public void resumeTask(AppDownloadTask task) {
        if (isPausedOrFailed(task)) {
            // clear total bytes already downloaded.
            task.downloadedBytes = 0;
            task.setState(AppState.RESUME);
            downloadManager.resume(new long[] {task.downloadId});

            if (!task.isBackgroundDownloading()) {
                appStateManager.putAppState(task.sourceKey, AppState.RESUME);
                scheduleRefresh();
            }

            taskStore.refresh(task);
        }
    }

    /**
     * Resume all the paused or failed tasks.
     */
    public void resumeAll() {
        long[] taskIds = new long[downloadTasks.size()];
        int i = 0;
        for (AppDownloadTask task : downloadTasks.values()) {
            if (isPausedOrFailed(task)) {
                taskIds[i] = task.downloadId;
                // clear total bytes already downloaded.
                task.downloadedBytes = 0;
                task.setState(AppState.RESUME);
                if (!task.isBackgroundDownloading()) {
                    appStateManager.putAppState(task.sourceKey, AppState.RESUME);
                }

                if (task.isHidden()) {
                    Toast.makeText(context,
                            task.getSignMd5() + " " +
                                    context.getResources().getString(
                                            R.string.message_cancel_wifi_later_download),
                            Toast.LENGTH_SHORT).show();
                    task.setHidden(false);
                }

                taskStore.refresh(task);
            }
            i++;
        }

        downloadManager.resume(taskIds);

        scheduleRefresh();
    }

    /**
     * Determine whether there are any non-failed tasks that are downloading.
     */
    public boolean hasDownloading() {
        for (AppDownloadTask task : downloadTasks.values()) {
            if (!task.isBackgroundDownloading()) {
                switch (task.getState()) {
                    case STARTUP:
                    case WAITING:
                    case RESUME:
                    case DOWNLOADING:
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Schedule a update checking task.
     */
    public void scheduleRefresh() {
        UiHandler.post(refreshBroadcastTask);
    }

    /**
     * Remove the finished task of the self-update and its files.
     */
    public void removeSelfTaskIfDone() {
        String key = AppManagerUtils.buildPackageKey(context.getPackageName(),
                DeviceUtils.getVersionCode(context));
        AppDownloadTask task = finishedTasks.get(key);
        if (task != null) {
            removeFinishedTask(key, true);
        }
    }

    public boolean hasFinishedTask() {
        for (AppDownloadTask task : finishedTasks.values()) {
            if (!task.isBackgroundDownloaded() && task.getState() == AppState.FINISH) {
                return true;
            }
        }

        return false;
    }

    public List<AppDownloadTask> getSortedFinishedTasks() {
        List<AppDownloadTask> result = new ArrayList<AppDownloadTask>();
        for (AppDownloadTask task : finishedTasks.values()) {
            if (!task.isBackgroundDownloaded()) {
                if (task.getState() == AppState.FINISH) {
                    result.add(task);
                }
            }
        }

        try {
            Collections.sort(result, new InstallDateComparator());
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Determine whether a task is valid.
     *
     * @param task the task to determine
     * @return whether the task is valid
     */
    public boolean isTaskValid(AppDownloadTask task) {
        return task != null && !TextUtils.isEmpty(task.sourceKey) &&
                downloadTasks.containsKey(task.sourceKey);
    }

    public void reloadTasks() {
        List<String> temps = new ArrayList<String>();
        for (Map.Entry<String, AppDownloadTask> entry : downloadTasks.entrySet()) {
            AppDownloadTask task = entry.getValue();
            String key = task.getSourceKey();
            if (!TextUtils.isEmpty(key)) {
                taskKeysById.put(task.getDownloadId(), key);
                if (task.isBackgroundDownloading()) {
                    appStateManager.updateAppState(key, AppState.UNDOWNLOAD);
                } else {
                    appStateManager.updateAppState(key, task.getState());
                }
            } else {
                temps.add(entry.getKey());
            }
        }

        for (String key : temps) {
            downloadTasks.remove(key);
        }

        for (AppDownloadTask task : finishedTasks.values()) {
            String key = task.getSourceKey();
            if (!TextUtils.isEmpty(key)) {
                appStateManager.updateAppState(key, task.getState());
            }
        }

        if (DeviceUtils.isWifiConnected(context)) {
            UiHandler.post(startLaterDownloadTask);
        }
    }
}
