/*
 * Starts, resumes or skips app downloads and records each one as an AppDownloadTask in
 * AppDownloadManager. The public entry points first check storage space or existing state. They
 * then pass visible downloads to startAppDownload and background ones to startSilentDownload. Both
 * build a DownloadRequest, enqueue it with DownloadDispatcher and register a task under the same
 * key the request uses, so a later lookup by that key finds both the task and its state. Existing
 * installs, downloads, finished files and updates are checked first, so an existing download is
 * resumed, opened or installed instead of being started again.
 */
package com.baidu.androidstore.appmanager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.adsbusiness.redirect.OfferInfo;
import com.baidu.adsbusiness.redirect.RedirectManager;
import com.baidu.androidstore.R;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.downloads.DownloadDispatcher;
import com.baidu.androidstore.downloads.DownloadRequest;
import com.baidu.androidstore.settings.OfferControl;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.startup.StatusMonitor;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.FlurryReporter;
import com.baidu.androidstore.statistics.download.DownloadStatsCounter;
import com.baidu.androidstore.statistics.download.SessionKeyHelper;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.ui.pagepath.PageUtils;
import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeManager;
import com.baidu.androidstore.user.UserTaskHandler;
import com.baidu.androidstore.user.myapps.MyAppsManager;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.List;

public class DownloadUtils {
    /**
     * Guards every Log.d call in this class; while it is false, none of those debug messages are
     * written.
     */
    private static boolean debugEnabled = false;

    /**
     * Swaps the download host for the alternate one by plain string replacement of every
     * occurrence. A null URL, or one without that host, is returned unchanged. Within this class
     * only startSilentDownload routes its URL through here.
     */
    public static String replaceDownloadDomain(String url){
        if(url!=null && url.contains("http://download.appstore.example")){
            url = url.replace("http://download.appstore.example", "http://download2.appstore.example");
            if(debugEnabled){
                Log.d("DownloadUtils", "replaceSilentDomainName: " + url);
            }
        }
        return url;
    }

    /**
     * Counts a visible download start. The store's own package is reported as an upgrade download.
     * Another package is reported only when it has an app id; it is then also counted per app,
     * logged with its package name and reported as an install recommendation under its source key.
     * A foreign task with a null app id records nothing.
     */
    private static void recordDownloadStatistics(Context context, AppDownloadTask task) {
        if(TextUtils.equals(context.getPackageName(), task.getPackageName())) {
            FlurryReporter.reportEvent("upgrade_download");

            ActionDataManager.putInt(context, 82331104);
            
            
        } else if (task.getAppId() != null) {
            DownloadStatsCounter.getInstance(context).recordDownload(task);
            FlurryReporter.reportEvent("app_download");
            
            ActionDataManager.setString(context, 68131051, task.getPackageName());
            UserTaskHandler.getInstance(context).reportInstallRecommend(task.getSourceKey(), task.getAppId());
        }
    }

    /**
     * Downloads a plain http or https URL that has no app info behind it. The state key comes from
     * the URL hash (the md5 of the URL when none is given) plus the flags, so repeating the same
     * URL and flags finds the same task. A running normal download is left alone, while a finished
     * one is deleted with its files before the new request is enqueued.
     */
    public static void startDownloadFromParams(Context context, DownloadParams param){
        // Null input or an empty URL returns without touching any state. A non-http URL, by
        // contrast, marks its key FAILED below.
        if(param==null || context==null || TextUtils.isEmpty(param.url)){
            return;
        }

        String sourceUrlHash = param.urlHash;
        if(TextUtils.isEmpty(sourceUrlHash)){
            sourceUrlHash = DeviceUtils.md5Hex(param.url.getBytes());
        }
        String stateKey = AppManagerUtils.buildPackageKey(sourceUrlHash, param.flags);
        // The key exists by this point, so a bad scheme such as ftp is recorded as FAILED under
        // that key.
        if(!isHttpUrl(param.url)){
            Log.e("DownloadUtils", "failed! download params error!");
            AppStateManager.getInstance(context).putAppState(stateKey,
                    AppState.FAILED);
            return;
        }

        if(debugEnabled){
            Log.d("DownloadUtils", "Start Download：" + param.title + " url:  " + param.url);
        }

        AppDownloadManager appDownloadManager = AppDownloadManager.getInstance(context);
        AppDownloadTask downloadTask = appDownloadManager.getDownloadingTask(stateKey);

        // Only a normal download blocks a restart; a task in any other state under this key falls
        // through and a new request is enqueued.
        if(downloadTask!=null && downloadTask.isNormalDownloading()){
            Log.e("DownloadUtils", "download already existed!");
            return;
        }
        // Any exception while enqueueing or registering is caught and printed, so the caller is
        // not told of the failure.
        try{
            AppDownloadTask fdt = appDownloadManager.getFinishedTask(stateKey);
            if (fdt!=null) {
                appDownloadManager.removeFinishedTaskAndFiles(stateKey);
            }
            // Without a file name, the state key doubles as the name of the saved file.
            String fileName = param.fileName;
            if(TextUtils.isEmpty(fileName)){
                fileName = stateKey;
            }
            String mimeType = param.mimeType;
            // A .apk name with no MIME type is sent as an Android package and loses its extension.
            // Here fileName equals param.fileName, so "game.apk" becomes "game". When a MIME type
            // is given, the name is kept intact.
            if(TextUtils.isEmpty(mimeType) && param.fileName!=null && param.fileName.endsWith(".apk")){
                mimeType = "application/vnd.android.package-archive";
                fileName = fileName.substring(0, param.fileName.length() - 4);
            }
            DownloadRequest request= new DownloadRequest(Uri.parse(param.url));
            request.setMimeType(mimeType);
            request.setTitle(param.title);
            // Visibility is 1 here, matching normal visible downloads; silent and forced downloads
            // in this class use 2.
            request.setNotificationVisibility(1);
            request.setDescription(param.title);
            request.setSourceKey(stateKey);
            request.setFileName(fileName);
            long downloadId = DownloadDispatcher.getInstance(context).enqueue(request);

            // The task reuses AppDownloadTask fields for URL-download data: appId holds
            // sourceType, signMd5 the title, packageName the URL hash, newVersionName the params'
            // packageName, newVersionCode the flags, apkMd5 the referer and iconUrl the extra
            // string.
            AppDownloadTask task = new AppDownloadTask();
            task.appId = param.sourceType;
            task.signMd5 = param.title;
            task.packageName = sourceUrlHash;
            task.newVersionName = param.packageName;
            task.newVersionCode = param.flags;
            task.size = param.size;
            task.apkMd5 = param.referer;
            task.uri=param.url;
            task.iconUrl = param.extra;
            task.downloadId =  downloadId;
            task.sourceKey = stateKey;
            // Status 1 matches startAppDownload's visible downloads; silent ones use 3.
            task.setState(AppState.STARTUP);
            task.setStartupTimestamp(System.currentTimeMillis());
            task.setStatus(1);
            // The session key is built from the task only after all the fields above are filled.
            // The session id is then fixed to ext_res.
            task.label = SessionKeyHelper.buildKey(context, task);
            task.setSessionId("ext_res");
            // The task is registered first, then the key's state is set to STARTUP, and the
            // refresh is scheduled last, once both exist.
            AppDownloadManager.getInstance(context).addDownloadingTask(task);
            // set state startup
            AppStateManager.getInstance(context).putAppState(stateKey,
                    AppState.STARTUP);
            // start scheduler for download
            AppDownloadManager.getInstance(context).scheduleRefresh();

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * download app
     */
    public static void downloadApp(Context context, AppInfoOv app) {
        // Null context or app is ignored. Storage is checked only when the size is below
        // StorageDialogManager's default threshold; if requestDownload then returns true, no
        // download is started here.
        if(context == null || app == null){
            return;
        }
        if(StorageDialogManager.isBelowDefaultThreshold(app.getSize())
                && StorageDialogManager.getInstance(context).requestDownload(context, app)) {
            return;
        }

        startAppDownload(context, app, false);
    }

    /**
     * Starts a background download through startSilentDownload's checks with allowMobileNet false,
     * so the request is limited to network type 2. The startup value is stored on the task as its
     * retry count.
     */
    public static void downloadAppWithStartupType(Context context, AppInfoOv app, int startup) {
        startSilentDownload(context, app, startup, /*allowMobile:*/false);
    }

    /**
     * Background counterpart of startAppDownload. It prefers a patch URL over the full one, checks
     * the URL and shouldSkipSilentDownload, then enqueues a silent request and registers a
     * status-3 task. Unlike startAppDownload, it sets no AppStateManager state, records no history
     * and writes no FAILED state on a bad URL.
     */
    private static void startSilentDownload(Context context, AppInfoOv app, int startupType, boolean allowMobileNet) {
        if (app == null || context == null || TextUtils.isEmpty(app.getPackageName())) {
            return;
        }

        String cacheKey = app.getCacheKey();
        // patch update
        String patchUrl = null;
        boolean isPatchUpdate = false;
        String originUrl = app.getDownloadInner();
        // A non-empty patch URL wins over the full download URL; isPatchUpdate remembers the
        // choice for the statistic recorded after enqueueing.
        patchUrl = getPatchUrl(context, app);
        if(!TextUtils.isEmpty(patchUrl)) {
            Logger.info("DownloadUtils", "use patchUrl=" + patchUrl);
            isPatchUpdate = true;
        }else {
            patchUrl = originUrl;
        }
        if (!isHttpUrl(patchUrl)) {
            Log.e("DownloadUtils", "failed! download params error!");
            
            ActionDataManager.setString(context, 68131029, app.getPackageName());
            return;
        }

        if (debugEnabled) {
            Log.d("DownloadUtils", "Start Silent Download：" + app.getName()
                    + " url:  " + patchUrl + " allowMoblie: " + allowMobileNet);
        }
        // This runs after the URL check, so URL errors are recorded even for apps that would have
        // been skipped.
        if (shouldSkipSilentDownload(context, app)) {
            return;
        }

        try {
            // The saved file is named from the package and version code, so two versions of one
            // app keep separate files.
            String name = AppManagerUtils.buildEscapedPackageKey(app.getPackageName(), app.getVersionCode());
            // Only the silent path swaps the download host; startAppDownload uses the URL as
            // given.
            String downloadUrl = DownloadUtils.replaceDownloadDomain(patchUrl);
            DownloadRequest request = new DownloadRequest(Uri.parse(downloadUrl));
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(app.getName());
            request.setDescription(app.getName());
            request.setSourceKey(cacheKey);
            request.setFileName(name);
            request.setNotificationVisibility(2);
            // With allowMobileNet false the request is limited to network type 2; with true the
            // request's default is kept.
            if (!allowMobileNet) {
                request.setAllowedNetworkTypes(2);
            }
            request.setSilent(true);
            long downloadId = DownloadDispatcher.getInstance(context).enqueue(request);

            // add to downloading task
            AppDownloadTask downloadTask = new AppDownloadTask();
            downloadTask.copyFromAppInfo(app);
            downloadTask.downloadId = downloadId;
            // The task is filed under the same key as the request and the app state.
            downloadTask.sourceKey = cacheKey;
            downloadTask.setState(AppState.STARTUP);
            downloadTask.setStatus(3);
            // startupType is stored in the retry count field; downloadUpgradeSilently passes 2.
            downloadTask.setRetryCount(startupType);
            downloadTask.setStartupTimestamp(System.currentTimeMillis());
            // build session key
            downloadTask.label = SessionKeyHelper.buildKey(context, downloadTask);

            // Statistics are sent before the task is registered, so they are recorded even if
            // registration then throws.
            recordSilentDownloadStatistics(context, downloadTask);

            AppDownloadManager.getInstance(context).addDownloadingTask(downloadTask);

            // start scheduler for download
            AppDownloadManager.getInstance(context).scheduleRefresh();
            
            // Unlike startAppDownload, the patch statistic here is recorded for any package, not
            // only the store's own.
            if(isPatchUpdate) {
                ActionDataManager.putInt(context, 82331478);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Visible download path. It checks the URL, lets prepareExistingDownload resume, open, install
     * or redownload whatever already exists, then records the offer click and enqueues a new
     * request. must raises notification visibility to 2. app.isSelected() marks a hidden download,
     * which is limited to network type 2 and added paused with a toast.
     */
    private static void startAppDownload(Context context, AppInfoOv app, boolean must) {
        if (app == null || context == null || TextUtils.isEmpty(app.getPackageName())) {
            return;
        }

        String cacheKey = app.getCacheKey();
        
        // patch update
        String patchUrl = null;
        boolean isPatchUpdate = false;
        String originUrl = app.getDownloadInner();
        patchUrl = getPatchUrl(context, app);
        if(!TextUtils.isEmpty(patchUrl)) {
            Logger.info("DownloadUtils", "use patchUrl=" + patchUrl);
            isPatchUpdate = true;
        }else {
            patchUrl = originUrl;
        }

        // A bad URL is counted as an error statistic and also stored as FAILED on the cache key.
        if(!isHttpUrl(patchUrl)) {
            Log.e("DownloadUtils", "download url error! downloadUrl=" + patchUrl);
            
            ActionDataManager.setString(context, 68131029, app.getPackageName());
            AppStateManager.getInstance(context).putAppState(cacheKey,
                    AppState.FAILED);
            return;
        }

        if(debugEnabled){
            Log.d("DownloadUtils", "Start Download：" + app.getName() + " url:  " + patchUrl);
        }
        // True means an existing install, download, file or update was handled, so no new request
        // is made and no offer click is recorded.
        if (prepareExistingDownload(context, app)) {
            return;
        }

        recordOfferClick(context, app);

        try {
            String name = AppManagerUtils.buildEscapedPackageKey(
                    app.getPackageName(), app.getVersionCode());
            boolean hideDownload = app.isSelected();
            DownloadRequest request = new DownloadRequest(Uri.parse(patchUrl));
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(app.getName());
            request.setNotificationVisibility(must ? 2 : 1);
            request.setDescription(app.getName());
            request.setSourceKey(cacheKey);
            request.setFileName(name);
            if (hideDownload) {
                request.setAllowedNetworkTypes(2);
            }
            // The referrer is the title of the page that is current when this runs.
            setDownloadReferrer(request);

            long downloadId = DownloadDispatcher.getInstance(context).enqueue(request);

            // add to downloading task
            AppDownloadTask downloadTask = new AppDownloadTask();
            downloadTask.copyFromAppInfo(app);
            downloadTask.downloadId = downloadId;
            // The task is filed under the same key as the request and the app state.
            downloadTask.sourceKey = cacheKey;
            downloadTask.setState(AppState.STARTUP);
            downloadTask.setStartupTimestamp(System.currentTimeMillis());
            downloadTask.setStatus(1);
            downloadTask.setHidden(hideDownload);
            // build session key
            downloadTask.label = SessionKeyHelper.buildKey(context, downloadTask);

            // Sets the session id to search or push notification when such a page is on the path;
            // otherwise the session id is left unchanged.
            setDownloadSource(downloadTask);

            // record statistics
            recordDownloadStatistics(context, downloadTask);

            // A hidden task is added paused and the toast prefixes getSignMd5() to the message;
            // other tasks are added as downloading. The state stored next is read back from the
            // task after it is added, so it reflects whatever the add did to it.
            if (hideDownload) {
                AppDownloadManager.getInstance(context).addAndPauseTask(downloadTask);

                String message = context.getResources().getString(
                        R.string.message_add_wifi_later_download);
                Toast.makeText(context, downloadTask.getSignMd5() + " " + message,
                        Toast.LENGTH_LONG).show();
            } else {
                AppDownloadManager.getInstance(context).addDownloadingTask(downloadTask);
            }
            // set state startup
            AppStateManager.getInstance(context).putAppState(cacheKey,
                    downloadTask.getState());

            // start scheduler for download
            AppDownloadManager.getInstance(context).scheduleRefresh();

            // record app into MyAppsManager
            MyAppsManager.getInstance(context).addHistory(app);
            // The patch statistic is recorded only when the store patches its own package.
            if(isPatchUpdate) {
                if(AppManagerUtils.isSelfPackage(app.getPackageName())) {
                    ActionDataManager.putInt(context, 82331478);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background download of the store's own upgrade. It skips when any task for the upgrade key
     * is downloading, or when a finished one still has its file. Otherwise it starts only when
     * info.isSilentAllowed(context) is true.
     */
    public static void downloadUpgradeSilently(Context context, UpgradeFileInfo info) {
        if (context == null || info == null || !info.isValid()) {
            return;
        }
        AppDownloadManager downloadManager = AppDownloadManager.getInstance(context);
        String key = AppManagerUtils.buildPackageKey(StoreApplication.getAppPackageName(),
                info.versionCode);
        AppDownloadTask downloading = downloadManager.getDownloadingTask(key);
        AppDownloadTask finished = downloadManager.getFinishedTask(key);
        // Any downloading task blocks here, not just a normal one, unlike
        // downloadOrInstallUpgrade.
        if (downloading != null) {
            if (debugEnabled)
                Log.d("DownloadUtils", "Start downloadUpgradePackageSilent, but has downloading!");
        } else if (finished != null && finished.isSaveFileExists()) {
            if (debugEnabled)
                Log.d("DownloadUtils", "Start downloadUpgradePackageSilent, but has downloaded!");
        } else {
            if (info.isSilentAllowed(context)) {
                // Mask 0xe tests bits 1 to 3. A net type of 1 gives 0 and keeps allowMobileNet
                // false, while 2, 4 or 8 sets it true.
                boolean allowMobielNet = (info.getSilentAllowNetType()
                        & 0xe) != 0;
                if (debugEnabled)
                    Log.d("DownloadUtils", "Start downloadUpgradePackageSilent...");
                startSilentDownload(context, info.toAppInfo(), 2, allowMobielNet);
                // Resets the stored last upgrade-notify time to 0 once a silent download has been
                // started.
                AppConfig.getInstance(context).setLastNotifiUpgradeTime(0L);
            }else if (debugEnabled){
                Log.d("DownloadUtils", "Start downloadUpgradePackageSilent, but netType not allow");
            }
        }
    }

    /**
     * Checks free space once against the combined size of all apps. If the clean dialog takes the
     * request, the whole batch stops. Otherwise each app goes through startAppDownload as a
     * visible, non-forced download, with no per-app storage check.
     */
    public static void downloadAppsSilently(Context context, List<AppInfoOv> list){
        if(context==null || list==null){
            return;
        }
        long needSpace = 0;
        for(AppInfoOv app : list){
            needSpace += app.getSize();
        }
        if(StorageDialogManager.isBelowDefaultThreshold(needSpace)
                && StorageDialogManager.getInstance(context).requestCleanDialog(context, needSpace)){
            return;
        }
        for(AppInfoOv app : list){
            startAppDownload(context, app, false);
        }
    }

    /**
     * Search takes priority when both pages are on the path. A push source with referer "home"
     * becomes "push_notif|home". With neither page found, the task's session id is not touched.
     */
    public static void setDownloadSource(AppDownloadTask task) {
        String source;

        Page page = PageUtils.findPage(PageUtils.SEARCH_TAG);
        if(page != null) {
            source = "search";
            Logger.info("DownloadUtils", task.getAppId() + " is download from search!");

        } else {
            page = PageUtils.findPage("MockPageForPushNotif");
            if (page == null) {
                Logger.info("DownloadUtils", "find page path is null in setSourceForDownload func!");
                return;
            }
            source = "push_notif";
            Logger.info("DownloadUtils", task.getAppId() + " is download from push notification!");

            if (page.getInfo() != null) {
                String referer = page.getInfo().getReferer();
                if (!TextUtils.isEmpty(referer)) {
                    source = "push_notif".concat("|" + referer);
                }
            }
        }
        task.setSessionId(source);
    }

    /**
     * Only the current page counts; without a page or page info, no referrer is set on the
     * request.
     */
    public static void setDownloadReferrer(DownloadRequest request) {
        PagePathManager manager = PagePathManager.getInstance();
        Page page = manager.getCurrentPage();
        if(page!=null){
            PageInfo info = page.getInfo();
            if(info!=null){
                request.setReferrer(info.getTitle());
                if(debugEnabled) Log.d("DownloadUtils", "download referrer：" + info.getTitle());
            }
        }
    }

    /**
     * Download apk or Install downloaded apk.
     */
    public static DownloadResult downloadOrInstallUpgrade(Context context, UpgradeFileInfo info) {
        // Tries in order to resume a normal download, install a finished non-upgrade file, resume
        // an update in progress, or install a downloaded update; the first match returns. Only
        // then does it start a new download. Null input returns DO_NOTHING. needUpdate 2 starts a
        // forced download with visibility 2 and no toast.
        DownloadResult result = DownloadResult.DO_NOTHING;

        if (context == null || info == null) {
            return result;
        }

        AppDownloadManager downloadManager = AppDownloadManager.getInstance(context);
        String key = AppManagerUtils.buildPackageKey(context.getPackageName(), info.versionCode);

        // 1. downloading
        final AppDownloadTask downloading = downloadManager.getDownloadingTask(key);
        if (downloading != null && downloading.isNormalDownloading()) {
            downloadManager.resumeTask(downloading);
            UiUtils2.showToast(context, R.string.toast_add_to_download,
                    Toast.LENGTH_SHORT);
            result = DownloadResult.DOWNLOADING;
            return result;
        }

        // 2. downloaded
        final AppDownloadTask downloaded = downloadManager.getFinishedTask(key);
        // A finished task flagged isUpgrade is not installed here; it falls through to the update
        // checks.
        if (downloaded != null && downloaded.isSaveFileExists() && !downloaded.isUpgrade()) {
            AppManagerUtils.installApp(context, downloaded);
            result = DownloadResult.INSTALL_FROM_DOWNLOAD;
            return result;
        }

        // 3: updating
        final AppManager appManager = AppManager.getInstance(context);
        final AppUpdateInfo updating = appManager.getUpdateInfo(key);
        if (updating != null) {
            if (updating.isDownloadInProgress()) {
                appManager.resumeUpdate(updating);
                UiUtils2.showToast(context, R.string.toast_add_to_download,
                        Toast.LENGTH_SHORT);
                result = DownloadResult.UPDATING;
                return result;
            }
            // update completed and can install
            if (updating.isDownloaded() && updating.isSaveFileExists() && updating.getState() != AppState.INSTALLED) {
                AppManagerUtils.installApp(context, updating);
                result = DownloadResult.INSTALL_FROM_UPDATE;
                return result;
            }
        }

        // downloaded file has been installed before,
        // or downloading task is neither started nor pending,
        // we should download it once again.

        final AppInfoOv appInfo = info.toAppInfo();
        if (info.needUpdate == 2) {
            startAppDownload(context, appInfo, true);
            result = DownloadResult.DOWNLOAD_MUST_STARTUP;
        } else {
            startAppDownload(context, appInfo, false);
            UiUtils2.showToast(context, R.string.toast_add_to_download,
                    Toast.LENGTH_SHORT);
            // The result tells the caller whether an update record existed that could be neither
            // resumed nor installed.
            if (updating != null) {
                result = DownloadResult.DOWNLOAD_OPT_STARTUP_BY_UPDATE;
            } else {
                result = DownloadResult.DOWNLOAD_OPT_STARTUP_BY_DOWNLOAD;
            }
        }

        return result;
    }

    /**
     * Unlike recordDownloadStatistics, other packages are counted even with a null app id, under a
     * separate silent event.
     */
    private static void recordSilentDownloadStatistics(Context context, AppDownloadTask task) {
        if(TextUtils.equals(context.getPackageName(), task.getPackageName())) {
            FlurryReporter.reportEvent("upgrade_download");
            ActionDataManager.putInt(context, 82331104);
        } else {
            DownloadStatsCounter.getInstance(context).recordDownload(task);
            FlurryReporter.reportEvent("app_download_silent"); 
        }
    }

    /**
     * Returns true to skip. A download proceeds only when all of these hold: external storage is
     * mounted; the size is at most 52428800; the device meets the min SDK; there is no install
     * record; no background or normal download exists under the key; no finished download or
     * intact background file exists; and no update is past idle. A finished background task whose
     * file is gone is deleted here so it can be fetched again.
     */
    public static boolean shouldSkipSilentDownload(Context context, AppInfoOv appInfo) {
        if (!StatusMonitor.getInstance(context).isExternalStorageMounted()) {
            Logger.warn("DownloadUtils", "Download silent, Sdcard is Unmounted!");
        } else if (appInfo.getSize() > 52428800L) {
            Logger.warn("DownloadUtils", "Download silent, size limit");
        } else if (appInfo.getMinSdk() > Build.VERSION.SDK_INT) {
            Logger.warn("DownloadUtils", "Download silent, not support sdk_int");
        } else {
            AppInstallManager mgr = AppInstallManager.getInstance(context);
            if (mgr.getAppInstall(appInfo.getCacheKey()) != null) {
                Logger.warn("DownloadUtils", "app has been installed");
            } else {
                String key = appInfo.getCacheKey();
                AppDownloadManager downloadManager = AppDownloadManager.getInstance(context);
                AppDownloadTask downloading = downloadManager.getDownloadingTask(key);
                if (downloading != null && downloading.isBackgroundDownloading()) {
                    Logger.warn("DownloadUtils", "silent download is downloading");
                    return true;
                }
                if (downloading != null && downloading.isNormalDownloading()) {
                    Logger.warn("DownloadUtils", "download already downloading!");
                    return true;
                }
                AppDownloadTask downloaded = downloadManager.getFinishedTask(key);
                // A finished task that is neither downloaded nor background-downloaded is kept and
                // does not block.
                if (downloaded != null) {
                    if (downloaded.isDownloaded() ){
                        Logger.warn("DownloadUtils", "download already downloaded!");
                        return true;
                    } else if (downloaded.isBackgroundDownloaded()){
                        if(downloaded.isSaveFileExists()){
                            Logger.warn("DownloadUtils", "silent download already downloaded!");
                            return true;
                        } else {
                            Logger.warn("DownloadUtils", "silent download apk is not exist! re-download.");
                            downloadManager.removeFinishedTaskAndFiles(key);
                        }
                    }
                }
                AppManager appManager = AppManager.getInstance(context);
                AppUpdateInfo update = appManager.getUpdateInfo(key);
                // This is the only path that returns false; every warning branch ends at the final
                // return true.
                if(update == null || update.isIdle()) {
                    return false;
                } else {
                    Logger.warn("DownloadUtils", "update is not un-download, skipped.");
                }
            }
        }
        return true;
    }

    /**
     * Only http and https count, compared case-sensitively, so an upper-case scheme or a string
     * without a scheme is rejected.
     */
    public static boolean isHttpUrl(String url){
        if(url==null){
            return false;
        }
        Uri uri = Uri.parse(url);
        if(uri==null){
            return false;
        }
        String scheme = uri.getScheme();
        return scheme != null && (scheme.equals("http") || scheme.equals("https"));
    }

    /**
     * Only apps with flag 2 are recorded. Their offer data is saved through RedirectManager, and a
     * "package|offerId|offerType|sdkVersion|versionName" string goes to statistics, and also to
     * Flurry when OfferControl.flurryEnabled is set. Any other flag does nothing.
     */
    private static void recordOfferClick(Context context, AppInfoOv appInfo) {
        switch (appInfo.getFlags()) {
            case 2:
                OfferInfo offer = new OfferInfo();
                offer.setAppTitle(appInfo.getPackageId());
                offer.setPackageName(appInfo.getPackageName());
                offer.setOfferUrl(appInfo.getJumpUrl());
                offer.setOfferId(appInfo.getOfferId());
                offer.setMarketUrl(Integer.toString(appInfo.getOfferType()));
                offer.setRedirectUrls(appInfo.getRules());
                offer.setRedirectType(appInfo.getRtype());
                offer.setAppName(appInfo.getImpressUrl());
                offer.setTrackUrl(appInfo.getClickUrl());
                offer.setInstallUrl(appInfo.getInstallUrl());
                offer.setImpressionUrl(appInfo.getActiveUrl());
                offer.setClickTrackUrl(appInfo.getDownloadUrl());
                RedirectManager.saveOffer(context, offer);

                StringBuilder values = new StringBuilder();
                values.append(appInfo.getPackageName())
                        .append("|").append(appInfo.getOfferId())
                        .append("|").append(appInfo.getOfferType())
                        .append("|").append(RedirectManager.getSdkVersion())
                        .append("|").append(DeviceUtils.getVersionName(context));
                String message = values.toString();
                ActionDataManager.setString(context, 68131243, message);
                
                if (OfferControl.flurryEnabled) {
                    FlurryReporter.reportEvent("offer_click_install", message);
                }
                break;
        }
    }

    /**
     * Returns the tag's patch URL only when the tag has a non-empty patch md5 that the current
     * upgrade info does not report as ready. Otherwise it returns null, and callers fall back to
     * the full download URL.
     */
    private static String getPatchUrl(Context context, AppInfoOv appInfo) {
        String patchUrl = null;
        AppTag appTag = appInfo.getDownloadListener();
        if(appTag != null) {
            String patchMd5 = appTag.getPatchMd5();
            if(!TextUtils.isEmpty(patchMd5)
                    && !UpgradeManager.getInstance(context).getCurrentInfo().isPatchReady(patchMd5)) {
                patchUrl = appTag.getPatchUrl();
            } 
        }
        return patchUrl;
    }

    /**
     * Returns true when the request was answered from existing state. Installed apps are opened,
     * normal downloads resumed, intact non-upgrade files installed, and an existing update record
     * redownloaded. A background download is cancelled, and a finished task with a missing file or
     * an upgrade flag is deleted; the checks then continue, so startAppDownload makes a fresh
     * request.
     */
    private static boolean prepareExistingDownload(Context context, AppInfoOv appInfo) {
        boolean handled = true;

        // 1. installed
        String cacheKey = appInfo.getCacheKey();
        if (AppInstallManager.getInstance(context).getAppInstall(cacheKey) != null) {
            AppManagerUtils.openInstalledApp(context, appInfo.getPackageName());
            Logger.info("DownloadUtils", "app has been installed, open it");
            return handled;
        }

        // 2. downloading(pending)
        AppDownloadManager downloadManager = AppDownloadManager.getInstance(context);
        AppDownloadTask downloading = downloadManager.getDownloadingTask(
                cacheKey);
        // A task in neither background nor normal download state is left in place and the later
        // checks still run.
        if (downloading != null) {
            if (downloading.isBackgroundDownloading()) {
                downloadManager.cancelTask(downloading);
                Logger.info("DownloadUtils",
                        "app is silent downloading, remove and re-download");
            } else if (downloading.isNormalDownloading()) {
                // resume and return
                downloadManager.resumeTask(downloading);
                Log.e("DownloadUtils", "app is downloading, resume it");
                return handled;
            }
        }

        // 3. downloaded
        AppDownloadTask downloaded = downloadManager.getFinishedTask(
                cacheKey);
        if (downloaded != null) {
            // completed and can install
            if (downloaded.isSaveFileExists() && !downloaded.isUpgrade()) {
                AppManagerUtils.installDownloadedApp(context, downloaded, true);
                Log.e("DownloadUtils", "history and package is already existed, install it");
                return handled;
            } else {
                // file is not exist, delete history task, and go to downloading
                downloadManager.removeFinishedTaskAndFiles(cacheKey);
                Logger.info("DownloadUtils",
                        "file is not exist or broken，delete and re-download");
            }
        }

        // 4: updating
        AppManager appManager = AppManager.getInstance(context);
        AppUpdateInfo updating = appManager.getUpdateInfo(cacheKey);
        if (updating != null) {
            // An update record counts as handled after redownload, so startAppDownload enqueues no
            // separate request.
            appManager.redownload(updating);
        } else {
            handled = false;
        }

        return handled;
    }
}
