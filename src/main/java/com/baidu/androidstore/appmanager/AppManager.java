/*
 * Keeps the update list in step with the server, with installs and with downloads. init loads the
 * stored updates and in-progress downloads once, drops updates that are already installed, and
 * registers the listeners. Those listeners call back into the package-private methods of this
 * class. packageKeyMap finds an update by package, downloadKeyMap maps a download engine id back
 * to an update key, and downloadingApps holds the updates with a live download. enqueue fills
 * these maps, and dropDownload and removeUpdate empty them. Every change to a record is written to
 * UpdateDao asynchronously and its state is announced through AppStateManager.
 */
package com.baidu.androidstore.appmanager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.androidstore.R;
import com.baidu.androidstore.cache.userinfo.UpdateDao;
import com.baidu.androidstore.downloads.DownloadDispatcher;
import com.baidu.androidstore.downloads.DownloadRequest;
import com.baidu.androidstore.downloads.provider.DownloadProvider;
import com.baidu.androidstore.statistics.download.DownloadReport;
import com.baidu.androidstore.utils.BspatchUtils;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The update list: updates the server reported for installed apps (updateApps), the ones the user
 * ignored (extraUpdateApps), and the update downloads, keyed by "package@newVersionCode". Its
 * listeners (DownloadStateListener, DownloadProgressListener, InstallStateListener) keep it in
 * step with the download engine and with installs.
 */
public class AppManager {

    private static volatile AppManager instance;

    /**
     * These fields are package-private so the listener classes in this package can read and change
     * the maps directly.
     */
    final Context context;
    final ConcurrentHashMap<String, AppUpdateInfo> updateApps =
            new ConcurrentHashMap<String, AppUpdateInfo>();
    final ConcurrentHashMap<String, AppUpdateInfo> extraUpdateApps =
            new ConcurrentHashMap<String, AppUpdateInfo>();
    final ConcurrentHashMap<String, String> packageKeyMap = new ConcurrentHashMap<String, String>();
    final ConcurrentHashMap<Long, String> downloadKeyMap = new ConcurrentHashMap<Long, String>();
    final ConcurrentHashMap<String, AppUpdateInfo> downloadingApps =
            new ConcurrentHashMap<String, AppUpdateInfo>();
    final UpdateDao downloadDb;
    final AppStateManager stateNotifier;
    private final DownloadDispatcher dispatcher;
    private boolean initialized;

    private AppManager(Context context) {
        this.context = context;
        downloadDb = new UpdateDao(context);
        stateNotifier = AppStateManager.getInstance(context);
        dispatcher = DownloadDispatcher.getInstance(context);
    }

    public static AppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Loads the stored lists, drops updates that are installed by now, and starts listening to
     * downloads and installs.
     */
    public synchronized void init() {
        // The flag makes a second init call do nothing; without it the listeners would be
        // registered twice and each download event handled twice.
        if (initialized) {
            return;
        }
        initialized = true;
        downloadDb.loadAll(updateApps, extraUpdateApps);
        for (AppUpdateInfo info : allUpdates()) {
            packageKeyMap.put(info.packageName, info.packageId);
            // Only downloads still in progress are linked back to their engine id. A record with
            // downloadId below 0 has no engine task and is not tracked as downloading.
            if (info.downloadId >= 0 && info.isDownloadInProgress()) {
                downloadKeyMap.put(info.downloadId, info.packageId);
                downloadingApps.put(info.packageId, info);
            }
            stateNotifier.updateAppState(info.packageId, info.getState());
        }
        // Runs after loading, so updates installed while the app was not running are dropped
        // before the listeners start.
        scanInstalledApps();
        dispatcher.addStatusListener(new DownloadStateListener(this));
        dispatcher.addProgressListener(new DownloadProgressListener(this));
        AppStateFilter filter = new AppStateFilter();
        filter.setFlags(AppState.INSTALLED, AppState.UNINSTALLED);
        stateNotifier.addStateListener(new InstallStateListener(this), filter);
        stateNotifier.notifyCacheListeners(updateApps.size());
    }

    private List<AppUpdateInfo> allUpdates() {
        List<AppUpdateInfo> all = new ArrayList<AppUpdateInfo>(updateApps.values());
        all.addAll(extraUpdateApps.values());
        return all;
    }

    /**
     * Merges a fresh server list: updates for packages that are not installed, or installed at
     * the new version or later, are left out; an entry already known keeps its download; an entry
     * of an older version of the same package is replaced; entries the server no longer lists go.
     *
     * @return whether the list changed (an update came, went, or got another file)
     */
    public boolean updateAppList(List<AppUpdateInfo> list) {
        if (list == null) {
            return false;
        }
        AppInstallManager installs = AppInstallManager.getInstance(context);
        boolean changed = false;
        ConcurrentHashMap<String, AppUpdateInfo> fresh = new ConcurrentHashMap<String, AppUpdateInfo>();
        for (AppUpdateInfo info : list) {
            InstalledAppInfo installed = installs.getAppInstallByPackage(info.packageName);
            // Example: installed version 10 with a listed new version 12 keeps the entry.
            // Installed version 12 or 13 drops it. A package that is not installed, or an entry
            // without a key, is dropped as well.
            if (installed == null || installed.versionCode >= info.newVersionCode
                    || TextUtils.isEmpty(info.packageId)) {
                continue;
            }
            info.setInstalledVersionCode(installed.versionCode);
            info.setAppName(installed.versionName);
            info.setState(AppState.UPDATETO);
            fresh.put(info.packageId, info);
        }
        for (AppUpdateInfo old : allUpdates()) {
            // Ignored updates are checked too, so an ignored update the server no longer lists is
            // removed together with its download and file.
            if (!fresh.containsKey(old.packageId)) {
                removeUpdate(old, true);
                changed = true;
            }
        }
        for (AppUpdateInfo info : fresh.values()) {
            AppUpdateInfo known = getUpdateInfo(info.packageId);
            // A known entry, whether normal or ignored, stays the same object and keeps its
            // download id and state; updateFrom reports whether its data changed.
            if (known != null) {
                if (known.updateFrom(info)) {
                    changed = true;
                }
                known.setInstalledVersionCode(info.installedVersionCode);
                downloadDb.upsertAsync(known);
            } else {
                // A new key always goes into the normal list. So a newer version of an ignored
                // update shows again, because the old ignored key was removed above.
                updateApps.put(info.packageId, info);
                packageKeyMap.put(info.packageName, info.packageId);
                downloadDb.upsertAsync(info);
                stateNotifier.putAppState(info.packageId, AppState.UPDATETO);
                changed = true;
            }
        }
        stateNotifier.notifyCacheListeners(updateApps.size());
        return changed;
    }

    public AppUpdateInfo getUpdateInfo(String key) {
        if (key == null) {
            return null;
        }
        AppUpdateInfo info = updateApps.get(key);
        // The normal list is checked first, then the ignored list.
        return info != null ? info : extraUpdateApps.get(key);
    }

    public AppUpdateInfo getUpdateInfoByPackage(String packageName) {
        String key = packageName == null ? null : packageKeyMap.get(packageName);
        return getUpdateInfo(key);
    }

    /**
     * The update of the key when it is one of the apps used most (is_top).
     */
    public AppUpdateInfo getFrequentUpdateInfo(String key) {
        AppUpdateInfo info = key == null ? null : updateApps.get(key);
        return info != null && info.isFrequent() ? info : null;
    }

    public ConcurrentHashMap<String, AppUpdateInfo> getUpdateApps() {
        return updateApps;
    }

    public ConcurrentHashMap<String, AppUpdateInfo> getIgnoredApps() {
        return extraUpdateApps;
    }

    /**
     * Only a new map is news to the cache listeners: the update list passes back this manager's own
     * map when it hears of a change, and being told again would refresh it without end.
     */
    public void setUpdateApps(Map<String, AppUpdateInfo> apps) {
        // This is a reference comparison. A different map replaces the contents, not the field
        // itself, so anyone holding updateApps sees the change.
        if (apps != updateApps) {
            updateApps.clear();
            updateApps.putAll(apps);
            stateNotifier.notifyCacheListeners(updateApps.size());
        }
    }

    public int getUpdateCount() {
        return updateApps.size();
    }

    public long getTotalUpdateSize() {
        long total = 0;
        for (AppUpdateInfo info : updateApps.values()) {
            total += info.getDownloadSize();
        }
        return total;
    }

    /**
     * Whether an update is neither downloading nor downloaded, so "update all" has work to do.
     */
    public boolean hasPendingUpdates() {
        for (AppUpdateInfo info : updateApps.values()) {
            // An update counts when it has no live download and no finished file.
            if (!downloadingApps.containsKey(info.packageId) && !info.isDownloadComplete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a downloaded update waits to be installed.
     */
    public boolean hasPendingInstall() {
        for (AppUpdateInfo info : updateApps.values()) {
            if (info.isDownloadComplete() && info.getState() != AppState.INSTALLED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a download the user started is running.
     */
    public boolean isDownloading() {
        for (AppUpdateInfo info : downloadingApps.values()) {
            // Background downloads are skipped; only the states isRunning accepts count as
            // running.
            if (!info.isBackgroundDownloading() && isRunning(info)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRunning(AppUpdateInfo info) {
        switch (info.getState()) {
            case STARTUP:
            case WAITING:
            case RESUME:
            case DOWNLOADING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Updates whose installed version reached the new one are dropped.
     */
    public void scanInstalledApps() {
        AppInstallManager installs = AppInstallManager.getInstance(context);
        for (AppUpdateInfo info : allUpdates()) {
            InstalledAppInfo installed = installs.getAppInstallByPackage(info.packageName);
            if (installed != null && installed.versionCode >= info.newVersionCode) {
                removeUpdate(info, true);
            } else if (installed != null) {
                info.setInstalledVersionCode(installed.versionCode);
            }
        }
        stateNotifier.notifyCacheListeners(updateApps.size());
    }

    /**
     * Starts the download the user asked for; a paused or failed one is resumed.
     */
    public void startDownload(AppUpdateInfo info) {
        if (info == null) {
            return;
        }
        // A key already in downloadingApps means the engine already has the task, so enqueuing
        // again would create a duplicate.
        if (downloadingApps.containsKey(info.packageId)) {
            resumeUpdate(info);
            return;
        }
        enqueue(info, false);
    }

    /**
     * Enqueues the update's file: the patch while its patch is usable, else the whole APK.
     * Background downloads are hidden and wait for Wi-Fi.
     */
    private void enqueue(AppUpdateInfo info, boolean background) {
        PatchInfo patch = info.getPatchInfo();
        // Example: a patch that is not yet ready downloads the diff URL. Once onDownloadFinish
        // marks the patch ready after a failed patch, the next enqueue uses the full APK URI.
        String url = patch != null && !patch.isReady() ? patch.getDiffDownloadUrl() : info.getUri();
        // A non-HTTP URL marks the update as FAILED without touching the download maps.
        if (!DownloadUtils.isHttpUrl(url)) {
            Logger.error("AppManager", "update url error: " + url);
            stateNotifier.putAppState(info.packageId, AppState.FAILED);
            return;
        }
        DownloadRequest request = new DownloadRequest(Uri.parse(url));
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(info.signMd5);
        request.setDescription(info.signMd5);
        request.setSourceKey(info.packageId);
        request.setFileName(AppManagerUtils.buildEscapedPackageKey(info.packageName,
                info.newVersionCode));
        request.setNotificationVisibility(background ? 2 : 1);
        if (background) {
            request.setAllowedNetworkTypes(2);
            request.setSilent(true);
        }
        long downloadId = dispatcher.enqueue(request);
        // The engine id is stored both on the record and in downloadKeyMap, so the listeners can
        // map engine events back to this update.
        info.sourceKey = info.packageId;
        info.downloadId = downloadId;
        info.setStatus(background ? 3 : 1);
        info.setState(AppState.STARTUP);
        downloadKeyMap.put(downloadId, info.packageId);
        downloadingApps.put(info.packageId, info);
        downloadDb.upsertAsync(info);
        stateNotifier.putAppState(info.packageId, AppState.STARTUP);
        notifyDownloadListChanged();
    }

    public void pauseUpdate(AppUpdateInfo info) {
        // Only a running download is paused; a download that is paused, failed or finished is left
        // as it is.
        if (info == null || !downloadingApps.containsKey(info.packageId) || !isRunning(info)) {
            return;
        }
        dispatcher.pause(info.downloadId);
        info.setState(AppState.PAUSED);
        info.setPausedTime(System.currentTimeMillis());
        downloadDb.updateAsync(info);
        stateNotifier.putAppState(info.packageId, AppState.PAUSED);
    }

    public void resumeUpdate(AppUpdateInfo info) {
        if (info == null) {
            return;
        }
        // Without a live download, resuming means starting a new download.
        if (!downloadingApps.containsKey(info.packageId)) {
            enqueue(info, false);
            return;
        }
        AppState state = info.getState();
        // Only PAUSED and FAILED downloads are resumed; a running or finished download is left
        // alone.
        if (state == AppState.PAUSED || state == AppState.FAILED) {
            // a resumed background download becomes the user's
            if (info.isBackgroundDownloading()) {
                info.setStatus(1);
            }
            info.setState(AppState.RESUME);
            dispatcher.resume(info.downloadId);
            downloadDb.updateAsync(info);
            stateNotifier.putAppState(info.packageId, AppState.RESUME);
        }
    }

    /**
     * Drops the update's download and file and downloads it again.
     */
    public void redownload(AppUpdateInfo info) {
        if (info == null) {
            return;
        }
        // The old engine task and file are deleted before reset, so the new download cannot pick
        // up the old data.
        dropDownload(info, true);
        info.reset();
        enqueue(info, false);
    }

    private void dropDownload(AppUpdateInfo info, boolean deleteFile) {
        downloadingApps.remove(info.packageId);
        // A negative id means the engine never had the task, so only the saved file is considered.
        if (info.downloadId >= 0) {
            downloadKeyMap.remove(info.downloadId);
            if (deleteFile) {
                dispatcher.delete(info.downloadId);
            } else {
                // Without deleting the file, only the provider's row goes away and the downloaded
                // file stays on disk.
                DownloadProvider.removeDownload(context, info.downloadId);
            }
        }
        if (deleteFile && !TextUtils.isEmpty(info.savePath)) {
            DeviceUtils.deleteFile(info.savePath);
        }
    }

    public void ignoreUpdate(String key) {
        AppUpdateInfo info = updateApps.remove(key);
        if (info == null) {
            return;
        }
        // The blocked flag and the move to the other list are saved together. Both counts are
        // announced so that the update list and the ignored list both refresh.
        info.blocked = true;
        extraUpdateApps.put(key, info);
        downloadDb.upsertAsync(info);
        stateNotifier.notifyCacheListeners(updateApps.size());
        stateNotifier.notifyIgnoreUpdateChange(extraUpdateApps.size());
    }

    public void cancelIgnoreUpdate(String key) {
        AppUpdateInfo info = extraUpdateApps.remove(key);
        if (info == null) {
            return;
        }
        info.blocked = false;
        updateApps.put(key, info);
        downloadDb.upsertAsync(info);
        stateNotifier.notifyCacheListeners(updateApps.size());
        stateNotifier.notifyIgnoreUpdateChange(extraUpdateApps.size());
    }

    public void saveUpdateInfo(AppUpdateInfo info) {
        if (info != null) {
            downloadDb.upsertAsync(info);
        }
    }

    /**
     * Downloads in the background the updates the silent strategy allows, and resumes the
     * background downloads that were paused.
     */
    public void startAutoDownload() {
        for (AppUpdateInfo info : updateApps.values()) {
            if (downloadingApps.containsKey(info.packageId)) {
                // Only background downloads that are paused are resumed here; a user download the
                // user paused stays paused.
                if (info.isBackgroundDownloading() && info.getState() == AppState.PAUSED) {
                    info.setState(AppState.RESUME);
                    dispatcher.resume(info.downloadId);
                    downloadDb.updateAsync(info);
                }
            } else if (!info.isDownloadComplete()
                    && SilentDownloadStrategy.canSilentDownloadUpdate(context, info)) {
                enqueue(info, true);
            }
        }
    }

    public void pauseAutoDownload() {
        for (AppUpdateInfo info : downloadingApps.values()) {
            if (info.isBackgroundDownloading() && isRunning(info)) {
                dispatcher.pause(info.downloadId);
                info.setState(AppState.PAUSED);
                downloadDb.updateAsync(info);
            }
        }
    }

    public void cancelAutoDownload() {
        // dropDownload removes entries from downloadingApps during this loop, which a
        // ConcurrentHashMap allows.
        for (AppUpdateInfo info : downloadingApps.values()) {
            if (info.isBackgroundDownloading()) {
                dropDownload(info, true);
                info.reset();
                downloadDb.upsertAsync(info);
            }
        }
    }

    /**
     * An update left INSTALLING (the installer was opened again) is downloaded and waiting again.
     */
    public void markInstalling(AppUpdateInfo info) {
        if (info != null && info.getState() == AppState.INSTALLING) {
            info.setState(AppState.UPDATETO);
            downloadDb.updateAsync(info);
            stateNotifier.putAppState(info.packageId, AppState.UPDATETO);
        }
    }

    /**
     * A silent update install failed: the update waits again and the normal installer is opened.
     */
    public void onAppActionResult(AppActionInfo action) {
        if (action == null || action.success) {
            return;
        }
        AppUpdateInfo info = getUpdateInfo(action.key);
        if (info == null) {
            return;
        }
        // INSTALLING is set first so that the check in markInstalling passes; the record then ends
        // as UPDATETO, saved and announced.
        info.setState(AppState.INSTALLING);
        markInstalling(info);
        if (action.silent) {
            Toast.makeText(context, context.getString(R.string.app_install_silent_failed,
                    info.signMd5), Toast.LENGTH_SHORT).show();
            AppManagerUtils.installApp(context, info);
        }
    }

    void onDownloadStart(AppUpdateInfo info) {
        info.setStarted(true);
    }

    /**
     * A finished patch is applied to the installed APK; then the APK's md5 is checked. A broken
     * patch falls back to the whole APK next time, a broken APK is marked broken; a good one is
     * installed (quietly when it was downloaded in the background).
     */
    void onDownloadFinish(AppUpdateInfo info, boolean background) {
        PatchInfo patch = info.getPatchInfo();
        String path = info.savePath;
        // Without the downloaded file there is nothing to patch or install.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return;
        }
        if (patch != null && !patch.isReady()) {
            boolean patched = false;
            InstalledAppInfo installed = AppInstallManager.getInstance(context)
                    .getAppInstallByPackage(info.packageName);
            // The patch is applied only when the installed APK is known and the downloaded diff
            // matches its md5. The patched output goes to a .tmp file, which replaces the diff
            // only on success, so a failed patch never leaves a half-written APK at the saved
            // path.
            if (installed != null && patch.getDiffMd5() != null
                    && patch.getDiffMd5().equalsIgnoreCase(DeviceUtils.getFileMd5(new File(path)))) {
                String newApk = path + ".tmp";
                patched = BspatchUtils.applyPatch(installed.getApkPath(), newApk, path);
                if (patched) {
                    new File(path).delete();
                    new File(newApk).renameTo(new File(path));
                } else {
                    new File(newApk).delete();
                }
            }
            if (!patched) {
                // the whole APK is downloaded from now on
                patch.setReady(true);
                info.setUpgrade(true);
                downloadDb.upsertAsync(info);
                return;
            }
        }
        // An empty apkMd5 skips the check, and the file is installed as it is.
        if (!TextUtils.isEmpty(info.apkMd5)
                && !info.apkMd5.equalsIgnoreCase(DeviceUtils.getFileMd5(new File(path)))) {
            info.setUpgrade(true);
            downloadDb.upsertAsync(info);
            if (!background) {
                Toast.makeText(context, context.getString(R.string.toast_package_broken,
                        info.signMd5), Toast.LENGTH_LONG).show();
            }
            return;
        }
        info.setUpgrade(false);
        downloadDb.upsertAsync(info);
        // The last argument is true for a user download and false for a background download.
        AppManagerUtils.installDownloadedApp(context, info, !background);
    }

    void reportDownloadAction(AppUpdateInfo info, String code) {
        // Reports once per session: endSession closes the session, so a second call for the same
        // download sends nothing.
        if (info.isSessionActive()) {
            new DownloadReport().collectReport(context, info, code);
            info.endSession();
        }
    }

    void removeDownloadTask(String key) {
        AppUpdateInfo info = downloadingApps.remove(key);
        if (info != null) {
            downloadKeyMap.remove(info.downloadId);
        }
    }

    void notifyDownloadListChanged() {
        // The count adds the app download manager's active tasks to the update downloads the user
        // started; background downloads are left out.
        int count = AppDownloadManager.getInstance(context).countActiveTasks();
        for (AppUpdateInfo info : downloadingApps.values()) {
            if (!info.isBackgroundDownloading()) {
                count++;
            }
        }
        stateNotifier.notifyAppListeners(count);
    }

    boolean removeUpdateApp(String key, boolean deleteFile) {
        AppUpdateInfo info = updateApps.get(key);
        if (info == null) {
            return false;
        }
        removeUpdate(info, deleteFile);
        return true;
    }

    boolean removeExtraUpdateApp(String key, boolean deleteFile) {
        AppUpdateInfo info = extraUpdateApps.get(key);
        if (info == null) {
            return false;
        }
        removeUpdate(info, deleteFile);
        return true;
    }

    private void removeUpdate(AppUpdateInfo info, boolean deleteFile) {
        updateApps.remove(info.packageId);
        extraUpdateApps.remove(info.packageId);
        // packageKeyMap is cleared only while it still points at this update, so removing an older
        // version's entry does not unlink a newer entry for the same package.
        if (info.packageId.equals(packageKeyMap.get(info.packageName))) {
            packageKeyMap.remove(info.packageName);
        }
        dropDownload(info, deleteFile);
        downloadDb.deleteAsync(info.packageId);
    }
}
