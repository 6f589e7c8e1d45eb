/*
 * Static helpers shared by the request tasks: building and applying the common log-* HTTP headers,
 * working out the download, install and update state of an AppInfoOv, and judging server items as
 * incompatible or as Google Play items. The headers are built once per process into commonHeaders
 * under headerLock. Only log-net is refreshed on each call, and every caller gets its own
 * snapshot. fillAppStatus and fillAppStatusFrom follow the same lookup order: self-update first,
 * then tracked state, then the finished, downloading and update records. The second takes manager
 * instances so a caller can resolve them once. Most checks come in a JsonObject variant and an
 * org.json JSONObject variant.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.adsbusiness.redirect.RedirectManager;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppStateManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.InstalledAppInfo;
import com.baidu.androidstore.config.AppPrefs;
import com.baidu.androidstore.net.request.Request;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.startup.NetworkManager;
import com.baidu.androidstore.ui.pagepath.Page;
import com.baidu.androidstore.ui.pagepath.PageInfo;
import com.baidu.androidstore.ui.pagepath.PagePathManager;
import com.baidu.androidstore.utils.ChannelUtil;
import com.baidu.androidstore.utils.DeviceInfo;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;
import com.baidu.json.JsonObject;

import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class ObtainDataUtils {

    /**
     * Built lazily by buildCommonHeaders. It is volatile so the unlocked null check of the
     * double-checked locking sees a fully built map.
     */
    private static volatile Map<String, String> commonHeaders;
    /**
     * Guards both the one-time build and each log-net write plus snapshot copy, because the shared
     * map is a plain LinkedHashMap.
     */
    private static final Object headerLock = new Object();
    /**
     * Null until isGooglePlayInstalled first runs; after that the answer is kept for the rest of
     * the process.
     */
    private static Boolean googlePlayInstalled;

    /**
     * Uses the application context rather than a caller's, and wraps the snapshot from
     * buildCommonHeaders in a further LinkedHashMap.
     */
    public static Map<String, String> getCommonHeaders() {
        // returns a copy of the cached common headers
        return new LinkedHashMap<String, String>(buildCommonHeaders(StoreApplication.getAppContext()));
    }

    /**
     * Apply the cached common headers to the outgoing request.
     */
    public static void addCommonHeaders(Context context, Request request) {
        // Headers are added in the map's insertion order. log-net reflects the network type at the
        // moment of this call.
        for (Map.Entry<String, String> entry : buildCommonHeaders(context).entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
    }

    public static void addReferer(Context context, Request request, String referer) {
        // Only null is skipped; an empty string is still sent as the Referer.
        if (referer != null) {
            request.addHeader("Referer", referer);
        }
    }

    /**
     * The self-update check wins over everything. With no tracked state the item is UNDOWNLOAD,
     * unless an installed copy has the same or a higher version code. With tracked state, a
     * finished task is preferred over a downloading one, and the update record is used only when
     * neither exists. Progress is copied only from records that are not failed, so a failed record
     * leaves the earlier progress in place.
     */
    public static void fillAppStatus(Context context, AppInfoOv appInfoOv) {
        if (syncMyself(appInfoOv)) {
            return;
        }
        String key = appInfoOv.getCacheKey();
        AppStateManager stateManager = AppStateManager.getInstance(context);
        AppState state = stateManager.getAppState(key);
        appInfoOv.setState(state == null ? AppState.UNDOWNLOAD : state);
        if (state == null) {
            // no tracked state: check whether the same or a newer version is already installed
            String packageName = appInfoOv.getPackageName();
            if (packageName != null) {
                AppInstallManager installManager = AppInstallManager.getInstance(context);
                InstalledAppInfo installAppInfo = installManager.getAppInstallByPackage(packageName);
                // Equal version codes count as installed: offered 10 and installed 10 or 12 gives
                // INSTALLED, while installed 9 leaves UNDOWNLOAD.
                if (installAppInfo != null && appInfoOv.getVersionCode() <= installAppInfo.getVersionCode()) {
                    appInfoOv.setState(AppState.INSTALLED);
                }
            }
            return;
        }
        AppDownloadManager apkManager = AppDownloadManager.getInstance(context);
        AppDownloadTask finishTask = apkManager.getFinishedTask(key);
        // Finished and downloading tasks force paused to false; only the update record supplies
        // its own paused flag.
        if (finishTask != null) {
            appInfoOv.setPaused(false);
            if (!finishTask.isFailed()) {
                appInfoOv.setProgress(finishTask.getProgress());
            }
        } else {
            AppDownloadTask task = apkManager.getDownloadingTask(key);
            if (task != null) {
                appInfoOv.setPaused(false);
                if (!task.isFailed()) {
                    appInfoOv.setProgress(task.getProgress());
                }
            } else {
                // Reached only with a tracked state but no finished or downloading task. With no
                // update record either, paused and progress keep their earlier values.
                AppManager updateManager = AppManager.getInstance(context);
                AppUpdateInfo appInfo = updateManager.getUpdateInfo(key);
                if (appInfo != null) {
                    appInfoOv.setPaused(appInfo.isPaused());
                    if (!appInfo.isFailed()) {
                        appInfoOv.setProgress(appInfo.getProgress());
                    }
                }
            }
        }
    }

    /**
     * Only an UPDATETO item that has an update record takes that record's paused flag; every other
     * case resets paused to false.
     */
    public static void fillUpdateInfo(Context context, String key, AppInfoOv appInfoOv) {
        if (appInfoOv.getState() == AppState.UPDATETO) {
            AppManager updateManager = AppManager.getInstance(context);
            AppUpdateInfo appInfo = updateManager.getUpdateInfo(key);
            if (appInfo != null) {
                appInfoOv.setPaused(appInfo.isPaused());
                return;
            }
        }
        appInfoOv.setPaused(false);
    }

    /**
     * Apply the cached common headers to the given HttpURLConnection.
     */
    public static void addConnectionHeaders(Context context, HttpURLConnection request) {
        // Applies the same snapshot as addCommonHeaders, but as request properties;
        // HttpURLConnection rejects these once the connection is open.
        for (Map.Entry<String, String> entry : buildCommonHeaders(context).entrySet()) {
            request.addRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Same rule as fillUpdateInfo, but the caller supplies the AppManager instead of this method
     * fetching the singleton.
     */
    public static void fillUpdateInfoFrom(AppManager manager, String key, AppInfoOv appInfoOv) {
        if (appInfoOv.getState() == AppState.UPDATETO) {
            AppUpdateInfo appInfo = manager.getUpdateInfo(key);
            if (appInfo != null) {
                appInfoOv.setPaused(appInfo.isPaused());
                return;
            }
        }
        appInfoOv.setPaused(false);
    }

    /**
     * Mirrors fillAppStatus step for step, but uses the given managers so callers can resolve them
     * once and reuse them across many items.
     */
    public static void fillAppStatusFrom(AppStateManager stateManager, AppDownloadManager apkManager,
            AppManager updateManager, AppInstallManager installManager, AppInfoOv appInfoOv) {
        if (syncMyself(appInfoOv)) {
            return;
        }
        String key = appInfoOv.getCacheKey();
        AppState state = stateManager.getAppState(key);
        appInfoOv.setState(state == null ? AppState.UNDOWNLOAD : state);
        if (state == null) {
            // no tracked state: check whether the same or a newer version is already installed
            String packageName = appInfoOv.getPackageName();
            if (packageName != null) {
                InstalledAppInfo installAppInfo = installManager.getAppInstallByPackage(packageName);
                if (installAppInfo != null && appInfoOv.getVersionCode() <= installAppInfo.getVersionCode()) {
                    appInfoOv.setState(AppState.INSTALLED);
                }
            }
            return;
        }
        AppDownloadTask finishTask = apkManager.getFinishedTask(key);
        if (finishTask != null) {
            appInfoOv.setPaused(false);
            if (!finishTask.isFailed()) {
                appInfoOv.setProgress(finishTask.getProgress());
            }
        } else {
            AppDownloadTask task = apkManager.getDownloadingTask(key);
            if (task != null) {
                appInfoOv.setPaused(false);
                if (!task.isFailed()) {
                    appInfoOv.setProgress(task.getProgress());
                }
            } else {
                AppUpdateInfo appInfo = updateManager.getUpdateInfo(key);
                if (appInfo != null) {
                    appInfoOv.setPaused(appInfo.isPaused());
                    if (!appInfo.isFailed()) {
                        appInfoOv.setProgress(appInfo.getProgress());
                    }
                }
            }
        }
    }

    /**
     * The first call decides and caches the answer by looking up the Google Play Store package in
     * AppInstallManager.
     */
    public static boolean isGooglePlayInstalled(Context context) {
        if (googlePlayInstalled != null) {
            return googlePlayInstalled.booleanValue();
        }
        AppInstallManager installManager = AppInstallManager.getInstance(context);
        InstalledAppInfo appInstallByPackage = installManager.getAppInstallByPackage("com.android.vending");
        googlePlayInstalled = appInstallByPackage != null;
        return googlePlayInstalled.booleanValue();
    }

    public static boolean isIncompatible(JsonObject application) {
        boolean flag = false;
        // && binds tighter than ||, so this reads as (compatible present and 0) or (minsdk present
        // and above this device's SDK). For example, minsdk 21 on an SDK 19 device is incompatible
        // even when compatible is 1.
        if (application.hasKey("compatible")
                && application.getIntValue("compatible") == 0
                || (application.hasKey("minsdk") && application.getIntValue("minsdk") > Build.VERSION.SDK_INT)) {
            flag = true;
            // The log line prints an empty name when sname is missing.
            String sname = application.getStringValue("sname");
            Logger.log("appFilter", "app is not support : " + (sname == null ? "" : sname));
        }
        return flag;
    }

    /**
     * Copies the pending update's fields into the Store's own appInfoOv.
     * 
     * @param appOv The appInfoOv that will be updated
     * @return true if the given appInfoOv is the Store itself and an update
     *         record exists for it; false otherwise
     */
    public static boolean syncMyself(AppInfoOv appOv) {
        boolean result = false;
        Context context = StoreApplication.getAppContext();
        String selfPackageName = StoreApplication.getAppPackageName();
        // Only the app's own package reaches the update lookup; every other item returns false at
        // once, so callers go on to their normal state lookup.
        if (TextUtils.equals(selfPackageName, appOv.getPackageName())) {
            AppManager updateManager = AppManager.getInstance(context);
            AppUpdateInfo appInfo = updateManager.getUpdateInfoByPackage(selfPackageName);
            Logger.log("ObtainDataUtils", "myself in update");
            if (appInfo != null) {
                String currentVersion = DeviceUtils.getVersionName(context);
                String updateVersion = appInfo.getNewVersionName();
                // When the pending update is not newer than the running version, the item is shown
                // as INSTALLED and nothing else is copied. Either way result becomes true, so
                // fillAppStatus and fillAppStatusFrom return without their own lookups.
                if (!DeviceUtils.isVersionNewer(updateVersion, currentVersion)) {
                    Logger.log("ObtainDataUtils", "myself in update is not new version");
                    appOv.setState(AppState.INSTALLED);
                } else {
                    Logger.log("ObtainDataUtils", "myself in update is new version, modify appInfoOv");
                    appOv.setVersionName(appInfo.getNewVersionName());
                    appOv.setVersionCode(appInfo.getNewVersionCode());
                    appOv.setDownloadInner(appInfo
                            .getInnerUrl());
                    appOv.setSize(appInfo.getSize());
                    appOv.setState(appInfo.getState());
                    appOv.setApkMd5(appInfo.getApkMd5());
                    appOv.setSignMd5(appInfo.getSignMd5());
                    appOv.setPaused(appInfo.isPaused());
                    // A failed update leaves the item's previous progress untouched.
                    if (!appInfo.isFailed()) {
                        appOv.setProgress(appInfo.getProgress());
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Marks Google Play items; returns false only for a Google Play item when
     * Google Play is required and not installed.
     */
    public static boolean applyGooglePlay(AppInfoOv appInfo, JsonObject application,
            boolean requireGooglePlay) {
        // If requireGooglePlay is false, a Google Play item is always kept. If true, it is dropped only
        // if Google Play is missing.
        boolean flag = true;
        // requireGooglePlay matters only when Google Play is missing. In every other case a Google
        // Play item is marked ignored and given a store link as its summary.
        if (isGooglePlayItem(application)) {
            if (requireGooglePlay && !isGooglePlayInstalled(StoreApplication.getAppContext())) {
                return false;
            }
            appInfo.setIgnored(true);
            if (application.getStringValue("gp_url") != null) {
                if (application.getStringValue("gp_url").length() > 0) {
                    appInfo.setSummary(application.getStringValue("gp_url"));
                } else {
                    appInfo.setSummary("market://details?id="
                            + appInfo.getPackageName());
                }
            } else if (application.getStringValue("offer_gogp") != null) {
                appInfo.setSummary("market://details?id="
                        + appInfo.getPackageName());
            }
        }
        return flag;
    }

    public static boolean applyGooglePlayJson(AppInfoOv appInfo, JSONObject application,
            boolean requireGooglePlay) {
        boolean flag = true;
        if (isGooglePlayItemJson(application)) {
            if (requireGooglePlay && !isGooglePlayInstalled(StoreApplication.getAppContext())) {
                return false;
            }
            appInfo.setIgnored(true);
            if (application.optString("gp_url") != null) {
                if (application.optString("gp_url").length() > 0) {
                    appInfo.setSummary(application.optString("gp_url"));
                } else {
                    appInfo.setSummary("market://details?id="
                            + appInfo.getPackageName());
                }
            } else if (application.optString("offer_gogp") != null) {
                appInfo.setSummary("market://details?id="
                        + appInfo.getPackageName());
            }
        }
        return flag;
    }

    /**
     * Same test as isIncompatible, for org.json objects and without the log line. optInt yields 0
     * for a compatible value that is not a number, which then counts as incompatible.
     */
    public static boolean isIncompatibleJson(JSONObject application) {
        boolean flag = false;
        if (application.has("compatible")
                && application.optInt("compatible") == 0
                || (application.has("minsdk") && application.optInt("minsdk") > Build.VERSION.SDK_INT)) {
            flag = true;
        }
        return flag;
    }

    /**
     * Builds the common HTTP headers once per process and refreshes the
     * network type header on every call.
     * 
     * @return a copy of the common headers
     */
    private static Map<String, String> buildCommonHeaders(Context context) {
        // The outer check skips the lock once the map exists. The inner check stops two threads
        // that race on the first call from both building it.
        if (commonHeaders == null) {
            synchronized (headerLock) {
                if (commonHeaders == null) {
                    // LinkedHashMap keeps the insertion order
                    Map<String, String> headers = new LinkedHashMap<String, String>();
                    // These values are captured on the first call only and then reused for the
                    // rest of the process.
                    headers.put("log-osVer", Build.VERSION.RELEASE);
                    headers.put("log-model", Build.MODEL);
                    headers.put("log-uuid", DeviceUtils.getUuid(context));
                    headers.put("log-appVer", DeviceUtils.getVersionName(context));
                    headers.put("log-channel", ChannelUtil.resolveChannel(context));
                    headers.put("log-currchn", ChannelUtil.getChannel(context));
                    headers.put("log-cpu", DeviceInfo.getCpuInfo(context));
                    headers.put("log-opengl", DeviceInfo.getGlEsVersion(context));
                    headers.put("log-minsdk", String.valueOf(Build.VERSION.SDK_INT));
                    headers.put("log-screen", DeviceInfo.getScreenMetrics(context));
                    headers.put("log-screensize", DeviceInfo.getScreenSizeName(context));
                    headers.put("log-useslib", DeviceInfo.getFrameworkLibFlags(context));
                    // A null aaid is sent as an empty header rather than left out.
                    String aaid = RedirectManager.getAaid(context);
                    headers.put("log-aaid", aaid == null ? "" : aaid);
                    headers.put("log-adid", DeviceInfo.getAndroidId(context));
                    headers.put("log-mac", DeviceInfo.getMacAddress(context));
                    headers.put("log-gpsdkVer", RedirectManager.getSdkVersion());
                    headers.put("log-gme", getPackageChannelCode(context));

                    // log-oper is left out entirely when there is no SIM operator.
                    String operator = DeviceInfo.getSimOperator(context);
                    if (!TextUtils.isEmpty(operator)) {
                        headers.put("log-oper", operator);
                    }

                    // Starts at 0; addAdultHeader adds a log-adult value computed for each
                    // request.
                    headers.put("log-adult", "0");
                    // Assigned only after the map is complete, so the volatile read never sees a
                    // half-built map.
                    commonHeaders = headers;
                }
            }
        }
        Map<String, String> snapshot;
        // Writing log-net and copying the map under one lock keeps one caller from changing the
        // map while another copies it.
        synchronized (headerLock) {
            commonHeaders.put("log-net", String.valueOf(NetworkManager.getInstance(context)
                    .getNetworkTypeValue()));
            snapshot = new LinkedHashMap<String, String>(commonHeaders);
        }
        // time since the first launch, computed but not used
        long firstIntoTime = AppPrefs.getInstance(context).getFirstIntoTime();
        if (firstIntoTime != 0) {
            long livetime = System.currentTimeMillis() - firstIntoTime;
        }
        return snapshot;
    }

    /**
     * Sends the previous page's title as Referer; with no previous page or no page info, no header
     * is added.
     */
    public static void addPrevPageReferer(Context context, Request request) {
        Page page = PagePathManager.getInstance().getPrevPage();
        Log.d("ObtainDataUtils", " prevPage: " + page);
        String referer = null;
        if (page != null) {
            PageInfo pageInfo = page.getInfo();
            if (pageInfo != null) {
                referer = pageInfo.getTitle();
                request.addHeader("Referer", referer);
            }
        }
    }

    /**
     * True for full_type 2 with a gp_url key, or for offer_gogp equal to 1.
     */
    public static boolean isGooglePlayItem(JsonObject application) {
        // GooglePlay
        return (application.hasKey("full_type")
                && application.getIntValue("full_type") == 2
                && application.hasKey("gp_url"))
                || application.getIntValue("offer_gogp") == 1;
    }

    public static boolean isGooglePlayItemJson(JSONObject application) {
        // GooglePlay
        return (application.has("full_type")
                && application.optInt("full_type") == 2 && application.has("gp_url"))
                || application.optInt("offer_gogp") == 1;
    }

    /**
     * Two specific package names map to the codes "1" and "2"; any other package name is sent
     * unchanged.
     */
    private static String getPackageChannelCode(Context context) {
        String packageName = context.getPackageName();
        if (packageName.equals("com.baidu.androidstore")) {
            packageName = "1";
        } else if (packageName.equals("com.dragon.android.mobomarket")) {
            packageName = "2";
        }
        return packageName;
    }

    public static void addAdultHeader(Context context, Request request) {
        if (request != null) {
            // log-adult is 0 when UiUtils2.isSupported returns true and 1 otherwise; a null
            // request is ignored.
            request.addHeader("log-adult", String.valueOf(UiUtils2.isSupported(context) ? 0 : 1));
        }
    }

}
