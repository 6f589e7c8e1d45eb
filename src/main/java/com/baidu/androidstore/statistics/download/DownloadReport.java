/*
 * Builds and posts one download report per finished download session. collectReport copies task,
 * device and network values into this object's public fields and stores a bumped session sequence
 * number on the task, then hands the object to sendReport. sendReport serializes the whole object
 * to JSON, whose keys come from the SerializedName annotations, and posts it as the body of an
 * HTTP task whose outcome is only logged. Because collectReport writes into this instance's own
 * fields, one instance describes one session. Fields it leaves alone keep their initial values,
 * such as failCount at -1 or dns as an empty string.
 */
package com.baidu.androidstore.statistics.download;

import android.content.ContentValues;
import android.content.Context;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.PatchInfo;
import com.baidu.androidstore.cache.userinfo.DownloadDao;
import com.baidu.androidstore.cache.userinfo.UpdateDao;
import com.baidu.androidstore.downloads.provider.DownloadMonitor;
import com.baidu.androidstore.downloads.provider.DownloadService;
import com.baidu.androidstore.http.CacheTaskCallback;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.NetworkUtils;
import com.baidu.json.JsonHelper;

import java.util.List;

/**
 * 下载上报包装类
 */
public class DownloadReport {

    /**
     * Filled from the task's label, not from its package name.
     */
    @com.google.gson.annotations.SerializedName("id")
    public String appId;

    /**
     * 包名
     */
    @com.google.gson.annotations.SerializedName("pn")
    public String packageName;

    /**
     * 版本号
     */
    @com.google.gson.annotations.SerializedName("vc")
    public int versionCode;

    /**
     * The task's download URI. For sessions not typed as user ones, the download domain is
     * rewritten before reporting.
     */
    @com.google.gson.annotations.SerializedName("du")
    public String downloadUrl;

    /**
     * Download type: d, u, sd or su
     */
    @com.google.gson.annotations.SerializedName("dt")
    public String downloadType;

    /**
     * Milliseconds from the session start time to the moment the report is built.
     */
    @com.google.gson.annotations.SerializedName("tc")
    public long timeCost;
    /**
     * Bytes fetched during this session only, not the file's total.
     */
    @com.google.gson.annotations.SerializedName("ds")
    public long downloadSize;
    @com.google.gson.annotations.SerializedName("nt")
    public String networkType;
    /**
     * Set to 1 only for updates whose patch info exists but is not ready; otherwise it stays 0.
     */
    @com.google.gson.annotations.SerializedName("pat")
    public int patchFlag = 0;

    /**
     * Holds the task's extraFlags value from before collectReport increments it.
     */
    @com.google.gson.annotations.SerializedName("sc")
    public int statusCode;
    /**
     * Copied from the task's errorCode; -1 remains when no report has been collected.
     */
    @com.google.gson.annotations.SerializedName("fc")
    public int failCount = -1;
    @com.google.gson.annotations.SerializedName("dip")
    public String deviceIp;
    /**
     * Comma-joined DNS servers with a trailing comma, such as "a,b,"; stays empty when none are
     * found.
     */
    @com.google.gson.annotations.SerializedName("dns")
    public String dns = "";
    @com.google.gson.annotations.SerializedName("ss")
    public String storageStatus;
    @com.google.gson.annotations.SerializedName("dc")
    public int downloadCount;
    @com.google.gson.annotations.SerializedName("cv")
    public String clientVersion;
    @com.google.gson.annotations.SerializedName("ef")
    public String extraFlag;
    @com.google.gson.annotations.SerializedName("uid")
    public String userId;
    @com.google.gson.annotations.SerializedName("ct")
    public String clientType;
    @com.google.gson.annotations.SerializedName("lan")
    public String language;
    /**
     * 1 when the task reports itself enabled, else 0.
     */
    @com.google.gson.annotations.SerializedName("sig")
    public int signatureFlag = 0;
    /**
     * Retry count the download monitor held for this download id when the report was built.
     */
    @com.google.gson.annotations.SerializedName("fct")
    public int failedCount = 0;


    /**
     * Does nothing for a null report. The report is serialized inside the task's onSetup, so a
     * serialization failure is caught there and logged instead of reaching the caller.
     */
    public static void sendReport(final Context ct, final DownloadReport report) {
        if (report != null) {
            JsonHttpTask sr = new JsonHttpTask(ct) {
                @Override
                protected void onSetup() {
                    setUrl("http://sync.appreport.example/cgi-bin-py-appstore/mm_rpt.cgi?ty=act&enc=1&bt=1");
                    Logger.d("DownloadSession", "post log to:http://sync.appreport.example/cgi-bin-py-appstore/mm_rpt.cgi?ty=act&enc=1&bt=1");
                    // Declares gzip content encoding for the body to the server.
                    addHeader("Content-Encoding", "gzip");
                    try {
                        // Any exception from serialization or from the UTF-8 conversion is caught
                        // below and only logged, and no content is set.
                        String logContent = JsonHelper.toJsonString(report);
                        Logger.d("DownloadSession", "log content:" + logContent);
                        setContent(logContent.getBytes("UTF-8"));
                    } catch (Exception e) {
                        Logger.d("DownloadSession", "exp:" + e.getMessage());
                        e.printStackTrace();
                    }
                }

                // Always accepts the server's reply. The text is only logged, so success does not
                // depend on what the response body holds.
                @Override
                protected boolean parseResult(String s, boolean isCacheData) {
                    Logger.d("DownloadSession", "result:" + s);
                    return true;
                }
            };

            sr.setMethod(HttpMethod.METHOD_POST);
            // The callbacks only log; a failed post is neither retried nor queued.
            sr.setListener(new CacheTaskCallback() {
                @Override
                public void onSuccess(int taskId) {
                    Logger.d("DownloadSession", "post onSuccess");
                }

                @Override
                public void onCacheSuccess(int taskId) {
                }

                @Override
                public void onFailed(int taskId, int errorCode) {
                    Logger.d("DownloadSession", "post onFailed:" + errorCode);
                }
            });
            HttpTaskManager.getInstance().execute(sr);
        }
    }

    /**
     * Fills this object from the task and posts it. Tasks that finished or failed in the
     * background are only logged and never reported.
     */
    public void collectReport(Context context, AppDownloadTask task, String endFlag) {
        // Silent sessions are skipped: tasks already downloaded in the background, and failed
        // tasks still flagged as downloading in the background. The same test selects the "s"
        // prefixes in DownloadStatsCounter.
        if (task.isBackgroundDownloaded() || (task.isFailed() && task.isBackgroundDownloading())) {
            Logger.i("DownloadSession", "ignore silent task:" + task.getPackageName());
        } else {
            Logger.d("DownloadSession", "report:" + task.getPackageName() + " endFlag:" + endFlag);
            appId = task.label;
            packageName = task.packageName;
            versionCode = task.newVersionCode;
            downloadUrl = task.uri;
            // Local status 1 or 2 selects the user types "u" or "d". Any other status selects the
            // silent types "su" or "sd", whose URL also has its domain replaced.
            int status = task.getLocalStatusCode();
            if (task instanceof AppUpdateInfo) {
                if (status == 2 || status == 1) {
                    downloadType = "u";
                } else {
                    downloadType = "su";
                    downloadUrl = DownloadUtils.replaceDownloadDomain(downloadUrl);
                }
                // Only update tasks carry patch info; the flag becomes 1 when a patch is present
                // but not ready.
                PatchInfo patchInfo = ((AppUpdateInfo) task).getPatchInfo();
                if (patchInfo != null && !patchInfo.isReady()) {
                    patchFlag = 1;
                }
            } else if (status == 2 || status == 1) {
                downloadType = "d";
            } else {
                downloadType = "sd";
                downloadUrl = DownloadUtils.replaceDownloadDomain(downloadUrl);
            }
            // Example: a session that began at 2,000 bytes and now stands at 5,000 reports 3,000.
            downloadSize = task.currentBytes - task.getSessionStartBytes();
            long startTime = task.getSessionStartTime();
            timeCost = System.currentTimeMillis() - startTime;
            Logger.d("DownloadSession", "download from:" + task.getSessionStartBytes() + " to:" + task.currentBytes);
            Logger.d("DownloadSession", "time from :" + startTime + " to:" + System.currentTimeMillis());
            networkType = NetworkUtils.getNetworkType(context);
            // Post-increment: with extraFlags at 3, statusCode becomes 3, while the task and the
            // stored "sessionseqcode" both hold 4. Each later report of the same task therefore
            // gets the next number.
            statusCode = task.extraFlags++;
            ContentValues cv = new ContentValues();
            cv.put("sessionseqcode", task.extraFlags);
            // Update tasks are written asynchronously through UpdateDao and other downloads
            // through DownloadDao, so the new sequence number is kept with the task's own record.
            if (task instanceof AppUpdateInfo) {
                UpdateDao ud = new UpdateDao(context);
                ud.updateRowAsync((AppUpdateInfo) task, cv);
            } else {
                DownloadDao dd = new DownloadDao(context);
                dd.updateValues(task, cv);
            }
            failCount = task.errorCode;
            deviceIp = task.hostAddress;
            // Replaced with an empty string so this field is never null in the report.
            if (deviceIp == null) {
                deviceIp = "";
            }
            downloadCount = DownloadMonitor.getInstance().getActiveCount();
            storageStatus = DownloadService.getStorageStatus(context);
            extraFlag = endFlag;
            clientVersion = DeviceUtils.getVersionName(context);
            // Each server is followed by a comma, so servers a and b give "a,b,".
            List<String> dnss = DeviceUtils.getDnsServers();
            if (dnss != null && dnss.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String dns : dnss) {
                    sb.append(dns).append(",");
                }
                dns = sb.toString();
            }
            userId = DeviceUtils.getDeviceId(context);
            clientType = LocaleManager.getCountryCode(context);
            language = LocaleManager.getLocaleCode(context);
            signatureFlag = task.isEnabled() ? 1 : 0;
            // Reading the monitor's retry count and then clearing it makes the next session for
            // this download id count from zero.
            failedCount = DownloadMonitor.getInstance().getRetryCount(task.downloadId);
            DownloadMonitor.getInstance().clearRetryCount(task.downloadId);
            Logger.d("DownloadSession", "localDns:" + dns + " lang:" + language + " country:" + clientType
                    + " signle:" + signatureFlag + " failedCount:" + failedCount);
            // sendReport catches serialization errors itself; this catch covers anything thrown
            // while building or queuing the task.
            try {
                sendReport(context, this);
            } catch (Exception je) {
                Logger.e("DownloadSession", "json exp:" + je.getMessage());
            }
        }
    }

}
