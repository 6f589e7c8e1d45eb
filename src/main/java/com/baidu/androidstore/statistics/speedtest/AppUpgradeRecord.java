/*
 * Captures one app update attempt as a flat record and logs it under a stat id. reportUpgrade
 * builds and reports the record only when the update info carries patch data. fillFrom copies
 * fields from the AppUpdateInfo and its PatchInfo. It derives an update type from the local status
 * code and composes an error message for failed results. toLogString writes the record as
 * space-separated key=value pairs.
 */
package com.baidu.androidstore.statistics.speedtest;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.DownloadUtils;
import com.baidu.androidstore.appmanager.PatchInfo;
import com.baidu.androidstore.statistics.ActionDataManager;

public class AppUpgradeRecord {
    public long time;
    public String packageName;
    public String appName;
    public String oldVersionName;
    public String newVersionName;
    public String downloadUrl;
    public int updateType;
    public String patchMethod;
    public long patchSize;
    public long timestamp;
    public long sourceSize;
    public int processResult;
    public String errorMessage;

    public String extraInfo;

    public static void reportUpgrade(Context context, AppUpdateInfo originInfo,
            int processResult, String extraInfo) {

        PatchInfo patchInfo = originInfo.getPatchInfo();
        if (patchInfo != null) {
            AppUpgradeRecord record = new AppUpgradeRecord();
            // Must be set before fillFrom, because fillFrom builds errorMessage from extraInfo.
            record.extraInfo = extraInfo;
            record.fillFrom(originInfo, processResult);
            ActionDataManager.setString(context, 68131187,
                    record.toLogString());
        }

    }

    public String toLogString() {
        StringBuilder builder = new StringBuilder();
        builder.append("t=").append(time);
        builder.append(" pi=").append(packageName);
        builder.append(" pn=").append(appName);
        builder.append(" ovn=").append(oldVersionName);
        builder.append(" nvn=").append(newVersionName);
        builder.append(" du=").append(downloadUrl);
        builder.append(" ut=").append(updateType);
        builder.append(" pm=").append(patchMethod);

        builder.append(" ps=").append(patchSize);
        builder.append(" ts=").append(timestamp);
        builder.append(" ss=").append(sourceSize);

        builder.append(" pr=").append(processResult);
        // Zero counts as success, so er is left out; for codes with no message case, er prints as
        // "null".
        if (processResult != 0) {
            builder.append(" er=").append(errorMessage);
        }
        return builder.toString();
    }

    public void fillFrom(AppUpdateInfo originInfo, int processResult) {
        time = System.currentTimeMillis();
        packageName = originInfo.getPackageIdKey();
        appName = originInfo.getPackageName();

        oldVersionName = originInfo.getAppName();
        newVersionName = originInfo.getNewVersionName();
        timestamp = originInfo.getSize();

        // Status 3 or 4 becomes type 2, status 1 or 2 becomes type 1, and any other status becomes
        // type 0.
        int patchType = originInfo.getLocalStatusCode();
        if (patchType == 4 || patchType == 3) {
            updateType = 2;
        } else if (patchType == 2
                || patchType == 1) {
            updateType = 1;
        } else {
            updateType = 0;
        }

        PatchInfo patchInfo = originInfo.getPatchInfo();
        // Without patch data, the URL, md5 and size fields keep their defaults of null or 0.
        if (patchInfo != null) {
            downloadUrl = patchInfo.getDiffDownloadUrl();
            if (updateType == 2) {
                // Only type 2 updates have the download domain rewritten.
                downloadUrl = DownloadUtils.replaceDownloadDomain(downloadUrl);
            }
            patchMethod = patchInfo.getDiffMd5();
            patchSize = patchInfo.getDiffSize();
            sourceSize = patchInfo.getReduceSize();
        }

        this.processResult = processResult;
        if (processResult != 0) {
            // An empty PatchInfo lets the md5 getters below be called when no patch data exists.
            if (patchInfo == null) {
                patchInfo = new PatchInfo();
            }
            StringBuilder builder = new StringBuilder();
            // Each handled code yields "extraInfo|detail": code 2 with extraInfo "x" and diff md5
            // "abc" gives "x|abc". Codes 1, 2, 4 and 5 are handled; other codes leave errorMessage
            // unset.
            switch (processResult) {
                case 1:
                    errorMessage = builder.append(extraInfo)
                            .append("|")
                            .append(patchInfo.getSourceMd5())
                            .toString();
                    break;
                case 2:
                    errorMessage = builder.append(extraInfo)
                            .append("|")
                            .append(patchInfo.getDiffMd5())
                            .toString();
                    break;
                case 4:
                    errorMessage = builder.append(extraInfo)
                            .append("|")
                            .append(originInfo.pausedTime)
                            .toString();
                    break;
                case 5:
                    errorMessage = builder.append(extraInfo)
                            .append("|")
                            .append(originInfo.getApkMd5())
                            .toString();
                    break;
                default:
                    break;
            }
        }
    }
}
