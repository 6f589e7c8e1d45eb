/*
 * Extends the download engine's record with app metadata and two separate state tracks: an
 * AppState for display, and an integer localStatusCode that the is* predicates read to tell idle,
 * foreground or background downloading, and finished. copyFromDownloadTask folds engine fields in,
 * copyFromAppInfo and toAppInfo move metadata to and from AppInfoOv, and reset clears per-download
 * progress and timing. Download time is summed across pauses through resumeTime and
 * accumulateElapsed. startSession and endSession snapshot the byte count and start time of one
 * active session.
 */
package com.baidu.androidstore.appmanager;

import android.text.TextUtils;

import com.baidu.androidstore.downloads.DownloadInfo;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

/**
 * Download record for one app: DownloadInfo plus app metadata, a UI state, a local status code
 * (localStatusCode), elapsed download time and per-session byte counts.
 */
public class AppDownloadTask extends DownloadInfo {

    public String appId;

    public String packageName;

    public String signMd5;

    public String name;

    public int newVersionCode;

    public String newVersionName;

    public long size;

    public String iconUrl;

    public String downloadUri;

    public String category;

    /**
     * Milliseconds spent downloading, built by accumulateElapsed from the gaps between successive
     * resumeTime marks; reset puts it back to 0.
     */
    public long elapsedTime;

    public int minSdk;

    public String innerUrl;

    public boolean selected;

    /**
     * Percent value written by setProgress; the listeners set it from engine callbacks and force
     * 100 on FINISH.
     */
    public int progress;

    public long downloadedBytes;

    public long startupTimestamp;

    public long stateChangeTime;

    public String apkMd5;

    public boolean upgrade;

    public int extraFlags;

    public String label;

    public AppTag tag;

    /**
     * Display state; setState stamps resumeTime when the state moves into RESUME from any other
     * state.
     */
    protected AppState state = AppState.UNDOWNLOAD;

    private boolean started = false;

    private boolean cancelled = false;

    /**
     * Starts at construction time and is moved forward by markResumed and accumulateElapsed; reset
     * sets it to 0.
     */
    public long resumeTime = System.currentTimeMillis();

    // 0: none, 1 and 3: downloading, 2 and 4: downloaded
    protected int localStatusCode = 0;

    public int retryCount = 0;

    public boolean hidden = false;

    /**
     * Snapshot of currentBytes taken by startSession; it keeps its value after endSession until
     * the next startSession.
     */
    private long sessionStartBytes = 0;

    /**
     * Wall-clock time taken by startSession, kept alongside sessionStartBytes under the same
     * rules.
     */
    private long sessionStartTime = 0;

    /**
     * Guards startSession so repeated calls during one session keep the first snapshot.
     */
    private boolean sessionActive = false;

    private boolean enabled = true;

    /**
     * Filled from AppInfoOv's download limit id and written back by toAppInfo; hasInstallFlag
     * treats 0 as unset.
     */
    private int installFlag;

    private String sessionId;

    private boolean silent;

    /**
     * Code 2 is a finished foreground download; code 4, checked below, is a finished background
     * one.
     */
    public boolean isDownloaded() {
        return localStatusCode == 2;
    }

    public boolean isBackgroundDownloaded() {
        return localStatusCode == 4;
    }

    public boolean isDownloadComplete() {
        return localStatusCode == 2 || localStatusCode == 4;
    }

    public boolean isStarted() {
        return started;
    }

    public long getStateChangeTime() {
        return stateChangeTime;
    }

    public boolean isUpgrade() {
        return upgrade;
    }

    public String getApkMd5() {
        return apkMd5;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSilent() {
        return silent;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    /**
     * True when innerUrl is non-empty; copyFromAppInfo fills innerUrl from the offer id, so this
     * reflects whether an offer id was present.
     */
    public boolean isSupportPatch() {
        return !TextUtils.isEmpty(getInnerUrl());
    }

    public AppTag getTag() {
        return tag;
    }

    public int getInstallFlag() {
        return installFlag;
    }

    public boolean hasInstallFlag() {
        return installFlag != 0;
    }

    public void setNewVersionCode(int versionCode) {
        this.newVersionCode = versionCode;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTag(AppTag tag) {
        this.tag = tag;
    }

    /**
     * The check compares against the old state, so repeated RESUME calls don't move resumeTime
     * forward; markResumed runs before the assignment.
     */
    public void setState(AppState state) {
        if (this.state != AppState.RESUME && state == AppState.RESUME) {
            markResumed();
        }
        this.state = state;
    }

    /**
     * A null argument leaves every field unchanged. totalBytes is overwritten only by a positive
     * value, so a size seeded by copyFromAppInfo survives an engine report of zero or less; for
     * example a listed 5,000,000 with an engine total of 0 stays 5,000,000. Other engine fields,
     * including currentBytes and status, are copied as they are.
     */
    public void copyFromDownloadTask(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            downloadId = downloadInfo.downloadId;
            originalUri = downloadInfo.originalUri;
            fileName = downloadInfo.fileName;
            savePath = downloadInfo.savePath;
            if (downloadInfo.totalBytes > 0) {
                totalBytes = downloadInfo.totalBytes;
            }
            currentBytes = downloadInfo.currentBytes;
            status = downloadInfo.status;
            errorCode = downloadInfo.errorCode;
            hostAddress = downloadInfo.hostAddress;
        }
    }

    /**
     * appInfo must be non-null. appId falls back to docId when empty. totalBytes starts at the
     * listed size until the engine reports one. signMd5 holds the display name (the DAO's "sname").
     */
    public void copyFromAppInfo(AppInfoOv appInfo) {
        appId = appInfo.getPackageId();
        if (TextUtils.isEmpty(appId)) {
            appId = appInfo.getDocId();
        }
        packageName = appInfo.getPackageName();
        signMd5 = appInfo.getName();
        name = appInfo.getName();
        newVersionCode = appInfo.getVersionCode();
        newVersionName = appInfo.getVersionName();
        size = appInfo.getSize();
        iconUrl = appInfo.getIcon();
        uri = appInfo.getDownloadInner();
        apkMd5 = appInfo.getApkMd5();
        // innerUrl takes the offer id, which is what isSupportPatch tests.
        innerUrl = appInfo.getOfferId();
        selected = appInfo.isSelected();
        tag = appInfo.getDownloadListener();
        installFlag = appInfo.getDownloadLimitId();
        sessionId = appInfo.getSessionId();
        // Seeds totalBytes with the listed size; copyFromDownloadTask replaces it only when the
        // engine reports a positive total.
        totalBytes = appInfo.getSize();
        minSdk = appInfo.getMinSdk();
        silent = appInfo.isAutoLaunch();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getSessionStartBytes() {
        return sessionStartBytes;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStartupTimestamp(long timestamp) {
        this.startupTimestamp = timestamp;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    /**
     * Writes localStatusCode, not the inherited engine status. Only codes 2 and 4 stamp
     * stateChangeTime, so any other code keeps the last completion time.
     */
    public void setStatus(int status) {
        localStatusCode = status;
        if (isDownloadComplete()) {
            stateChangeTime = System.currentTimeMillis();
        }
    }

    public void setSignMd5(String signMd5) {
        this.signMd5 = signMd5;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSessionActive() {
        return sessionActive;
    }

    public void startSession() {
        // The log line runs before the guard, so repeated calls are still recorded even when they
        // change nothing.
        Logger.d("DownloadSession", "markSessionStart, already started:" + sessionActive + " id:"
                + downloadId + " " + packageName + " this:" + this.hashCode());
        if (sessionActive)
            return;
        // Snapshot taken only on the first call of a session; a second call while active returns
        // above without touching it.
        sessionStartBytes = currentBytes;
        sessionStartTime = System.currentTimeMillis();
        sessionActive = true;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void endSession() {
        Logger.d("DownloadSession", "markSessionEnd id:" + downloadId + " this:"
                + this.hashCode());
        // Only the flag is cleared; the session snapshot values stay readable.
        sessionActive = false;
    }

    public void setInstallFlag(int flag) {
        this.installFlag = flag;
    }

    /**
     * Passes through DeviceUtils.normalizeUrl; copyFromAppInfo assigns the field directly
     * instead.
     */
    public void setIconUrl(String iconUrl) {
        this.iconUrl = DeviceUtils.normalizeUrl(iconUrl);
    }

    /**
     * appId fills both appId and docId; the name is signMd5, the one the DAO keeps. Source, minSdk
     * and silent are not carried over.
     */
    public AppInfoOv toAppInfo() {
        AppInfoOv appInfo = new AppInfoOv();
        appInfo.setPackageId(appId);
        appInfo.setDocId(appId);
        appInfo.setPackageName(packageName);
        appInfo.setName(signMd5);
        appInfo.setVersionCode(newVersionCode);
        appInfo.setVersionName(newVersionName);
        appInfo.setSize(size);
        appInfo.setIcon(iconUrl);
        appInfo.setDownloadInner(uri);
        appInfo.setApkMd5(apkMd5);
        appInfo.setOfferId(innerUrl);
        appInfo.setSelected(selected);
        appInfo.setDownloadListener(tag);
        appInfo.setDownloadLimitId(installFlag);
        return appInfo;
    }

    public void setApkMd5(String apkMd5) {
        this.apkMd5 = apkMd5;
    }

    /**
     * After super.reset, state goes back to UNDOWNLOAD, the status code to 0, and timing, progress
     * and the upgrade flag are cleared; app metadata, session fields, retryCount and installFlag
     * are kept. AppUpdateInfo overrides the state set here.
     */
    @Override
    public void reset() {
        super.reset();
        state = AppState.UNDOWNLOAD;
        localStatusCode = 0;
        // With resumeTime at 0, the first accumulateElapsed after a reset adds nothing and only
        // starts the clock.
        resumeTime = 0;
        elapsedTime = 0;
        progress = 0;
        downloadedBytes = 0;
        startupTimestamp = 0;
        stateChangeTime = 0;
        upgrade = false;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    /**
     * Same existence check on savePath as isSaveFileExists.
     */
    public boolean isSavePathValid() {
        return DeviceUtils.fileExists(savePath);
    }

    public boolean isSaveFileExists() {
        return DeviceUtils.fileExists(savePath);
    }

    public void markResumed() {
        resumeTime = System.currentTimeMillis();
    }

    /**
     * Adds the time since the last mark, then moves the mark to now, so calling it on each
     * progress callback sums the spans without counting any twice; for example resumeTime 10,000
     * and now 12,500 adds 2,500 ms. A mark of 0 adds nothing and just sets the mark.
     */
    public void accumulateElapsed() {
        long now = System.currentTimeMillis();
        if (resumeTime != 0) {
            elapsedTime += now - resumeTime;
        }
        resumeTime = now;
    }

    public String getAppId() {
        return appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignMd5() {
        return signMd5;
    }

    public String getName() {
        return name;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public long getSize() {
        return size;
    }

    public int getProgress() {
        return progress;
    }

    public AppState getState() {
        return state;
    }

    public boolean isPaused() {
        return state == AppState.PAUSED;
    }

    public boolean isFailed() {
        return state == AppState.FAILED;
    }

    public int getLocalStatusCode() {
        return localStatusCode;
    }

    /**
     * Code 0 is set by the field default and by reset.
     */
    public boolean isIdle() {
        return localStatusCode == 0;
    }

    public boolean isBackgroundDownloading() {
        return localStatusCode == 3;
    }

    public boolean isNormalDownloading() {
        return localStatusCode == 1;
    }

    /**
     * Codes 1 and 3; with isIdle (0) and isDownloadComplete (2 and 4) these are the values the
     * class names.
     */
    public boolean isDownloadInProgress() {
        return localStatusCode == 1 || localStatusCode == 3;
    }

}
