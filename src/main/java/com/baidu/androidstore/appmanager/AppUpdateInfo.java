/*
 * Update record for an installed app: an AppDownloadTask plus installed version, display text,
 * flags and an optional PatchInfo for a diff download. fromJson builds one from a server entry and
 * keys it by packageId, made from the package name and new version code. updateFrom merges a later
 * fetch for the same key into an existing record and reports whether the download source changed.
 * The size getters give the patch diff size while a patch is known, not ready and not downloaded,
 * and the full size otherwise. reset leaves the state at UPDATETO instead of UNDOWNLOAD.
 */
package com.baidu.androidstore.appmanager;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import org.json.JSONObject;

public class AppUpdateInfo extends AppDownloadTask implements UpdateItem {

    private static final String TAG = AppUpdateInfo.class.getSimpleName();

    public String packageId;

    public String sizeText;

    public int sortOrder;

    public int installedVersionCode;

    public String appName;

    public long installedTime;

    public long pausedTime;

    public boolean ignored;

    public Boolean isSelf;

    public boolean cacheEvicted;

    public boolean blocked = false;

    public String whatsNew;

    public boolean importUpdate = false;

    public boolean autoInstall = false;

    public boolean frequent = false;

    /**
     * Starts at the -1 default; setImportUpdateFlag switches it to APP_UPDATE_IMPORT_UPDATE when
     * the server marks the update as important.
     */
    public UpdateFlag updateFlag = UpdateFlag.APP_UPDATE_FLAG_DEFAULT;

    public PatchInfo patchInfo;

    public Boolean dirtyFlag = false;

    public boolean flagged;

    /**
     * optString, optInt and optLong return an empty string or 0 for missing keys, so a sparse
     * entry still yields a record; a missing newversioncode puts version 0 into the key. The icon
     * passes through setIconUrl's URL normalization. A diff_info lacking any required field makes
     * PatchInfo.parse return null, which leaves patchInfo null.
     */
    public static AppUpdateInfo fromJson(Context context, JSONObject jsonObj) {
        AppUpdateInfo appUpdate = new AppUpdateInfo();

        appUpdate.setAppId(jsonObj.optString("packageid"));
        appUpdate.setPackageName(jsonObj.optString("package"));
        appUpdate.setApkMd5(jsonObj.optString("apkmd5"));
        appUpdate.setSignMd5(jsonObj.optString("sname"));
        appUpdate.setMinSdk(jsonObj.optInt("minsdk"));

        appUpdate.setNewVersionCode(jsonObj.optInt("newversioncode"));
        appUpdate.setNewVersionName(jsonObj.optString("newversionname"));
        appUpdate.setSize(jsonObj.optLong("size"));
        appUpdate.setSizeText(UiUtils2.formatSize(jsonObj.optLong("size")));
        appUpdate.setIconUrl(jsonObj.optString("icon"));
        appUpdate.setUri(jsonObj.optString("download_inner"));

        // The key combines package name and new version code, so two versions of one package get
        // different keys, which updateFrom relies on to match records.
        appUpdate.setPackageId(AppManagerUtils.buildPackageKey(appUpdate.getPackageName(),
                appUpdate.getNewVersionCode()));
        // Set what's new information
        appUpdate.setWhatsNew(jsonObj.optString("whatsnews"));
        // Set the update flag
        appUpdate.setImportUpdateFlag(jsonObj.optInt("key_update"));
        // Only an is_top value of exactly 1 marks the app as frequent.
        appUpdate.setFrequent(jsonObj.optInt("is_top") == 1);
        JSONObject diffInfo = jsonObj.optJSONObject("diff_info");
        if (diffInfo != null) {
            PatchInfo patchInfo = PatchInfo.parse(diffInfo);
            appUpdate.setPatchInfo(patchInfo);
            Logger.d(TAG, "appUpdate=" + appUpdate.getPackageName() + " setUpdatePatchInfo");
        }
        return appUpdate;
    }

    /**
     * Strictly greater: equal version codes mean no newer version.
     */
    public boolean hasNewerVersion() {
        return newVersionCode > installedVersionCode;
    }

    public String getPackageIdKey() {
        return packageId;
    }

    /**
     * Example: size 20 MB, diff 3 MB, patch not ready and download not complete gives 3 MB; once
     * the download completes, or the patch is ready, it gives 20 MB.
     */
    public long getDownloadSize() {
        if (patchInfo != null && !patchInfo.isReady() && !isDownloadComplete()) {
            return patchInfo.getDiffSize();
        } else {
            return size;
        }
    }

    public String getAppName() {
        return appName;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isIgnored() {
        return ignored;
    }

    public long getInstalledTime() {
        return installedTime;
    }

    public String getWhatsNew() {
        return whatsNew;
    }

    public boolean isImportUpdate() {
        return importUpdate;
    }

    /**
     * Same choice between diff size and full size as getDownloadSize, formatted for display.
     */
    public String getSizeText(Context ctx) {
        if (patchInfo != null && !patchInfo.isReady() && !isDownloadComplete()) {
            return UiUtils2.formatSize(patchInfo.getDiffSize());
        } else {
            return UiUtils2.formatSize(size);
        }
    }

    public void setUpdateFlag(UpdateFlag flag) {
        this.updateFlag = flag;
    }

    public void setPatchInfo(PatchInfo patchInfo) {
        this.patchInfo = patchInfo;
    }

    /*
     * Values from new update info
     */
    public boolean updateFrom(AppUpdateInfo newUpdate) {
        boolean changed = false;
        // Nothing changes and false is returned unless packageId matches. Metadata fields are
        // overwritten unconditionally, but only a change in uri or apkMd5 makes the result true,
        // so the caller learns when the file to download is different.
        if (TextUtils.equals(packageId, newUpdate.packageId)) {
            appId = newUpdate.appId;
            minSdk = newUpdate.minSdk;
            newVersionName = newUpdate.newVersionName;
            size = newUpdate.size;
            sizeText = newUpdate.sizeText;
            iconUrl = newUpdate.iconUrl;
            whatsNew = newUpdate.whatsNew;
            importUpdate = newUpdate.importUpdate;
            autoInstall = newUpdate.autoInstall;
            updateFlag = newUpdate.updateFlag;
            frequent = newUpdate.frequent;
            dirtyFlag = newUpdate.dirtyFlag;

            if (!TextUtils.equals(uri, newUpdate.uri)) {
                uri = newUpdate.uri;
                changed = true;
            }
            if (!TextUtils.equals(apkMd5, newUpdate.apkMd5)) {
                apkMd5 = newUpdate.apkMd5;
                changed = true;
            }

            // patchInfo is replaced by the new record's PatchInfo, which may be null.
            PatchInfo newPatchInfo = newUpdate.getPatchInfo();
            if (patchInfo != null && patchInfo.isReady() && newPatchInfo != null
                    && !TextUtils.equals(patchInfo.getDiffDownloadUrl(), newPatchInfo.getDiffDownloadUrl())) {
                patchInfo = newPatchInfo;
            } else {
                patchInfo = newPatchInfo;
            }
        }

        return changed;
    }

    public UpdateFlag getUpdateFlag() {
        return updateFlag;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public PatchInfo getPatchInfo() {
        return patchInfo;
    }

    public boolean isFrequent() {
        return frequent;
    }

    @Override
    public String getItemKey() {
        return packageId;
    }

    @Override
    public int getSizeKb() {
        // Integer division truncates; 1,500 bytes give 1 KB and sizes under 1,024 give 0.
        return (int) (size / 1024);
    }

    @Override
    public long getStartupTimestamp() {
        return startupTimestamp;
    }

    @Override
    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public void markFlagged() {
        flagged = true;
    }

    /**
     * A null argument gives false; otherwise both the package name and the new version code must
     * match.
     */
    public boolean isSameVersion(AppUpdateInfo updateApp) {
        if (updateApp == null) {
            return false;
        }

        boolean sameVersion = TextUtils.equals(packageName, updateApp.packageName)
                && newVersionCode == updateApp.newVersionCode;

        return sameVersion;
    }

    public void setPausedTime(long now) {
        pausedTime = now;
    }

    /**
     * A null argument counts as older and gives true; a different package name gives false
     * whatever the version codes are.
     */
    public boolean isNewerThan(AppUpdateInfo updateApp2) {
        if (updateApp2 == null) {
            return true;
        }

        if (TextUtils.equals(packageName, updateApp2.packageName)
                && newVersionCode > updateApp2.newVersionCode) {
            return true;
        }

        return false;
    }

    public void setInstalledTime(long installedTime) {
        this.installedTime = installedTime;
    }

    public void setIgnored(boolean ignored) {
        this.ignored = ignored;
    }

    public void setInstalledVersionCode(int installedVersionCode) {
        this.installedVersionCode = installedVersionCode;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    @Override
    public void reset() {
        super.reset();
        // Overrides the UNDOWNLOAD set by the base reset, and ignored is cleared too.
        state = AppState.UPDATETO;
        ignored = false;
    }

    public void setImportUpdateFlag(int flag) {
        // Any nonzero value sets importUpdate and the flag; zero clears importUpdate but leaves
        // updateFlag unchanged.
        if (flag == 0) {
            importUpdate = false;
        } else {
            importUpdate = true;
            setUpdateFlag(UpdateFlag.APP_UPDATE_IMPORT_UPDATE);
        }
    }

    public void setFrequent(boolean frequent) {
        this.frequent = frequent;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setWhatsNew(String whatsNew) {
        this.whatsNew = whatsNew;
    }

}
