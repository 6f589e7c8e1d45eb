/*
 * Holds one installed package as public fields that other code fills directly, with getters over
 * some of them and private, setter-only list and usage state; nothing here derives one field from
 * another, so key, size and sizeText stay consistent only if their writers keep them so.
 */
package com.baidu.androidstore.appmanager;

/**
 * One installed package as AppInstallManager keeps it (and InstallDao stores it). key is
 * "package@versionCode". moveState: 1 on the SD card, 2 on the phone and movable, 3 not movable.
 */
public class InstalledAppInfo {

    public String packageName;
    public String signMd5;
    public String name;
    public int versionCode;
    public String versionName;
    public long size;
    public String iconUrl;
    public String key;
    public String sizeText;
    public long lastInstallTime;
    public String installApkDir;
    public boolean missSystemApp;
    public int installFlag;
    public boolean hasLauncher;
    /**
     * Starts as 3, so an entry whose move state is never set reads as not movable.
     */
    public int moveState = 3;
    public int index;

    /**
     * checked, expanded and launchCount are reachable only through the accessors below and start
     * as false, false and 0.
     */
    private boolean checked;
    private boolean expanded;
    private int launchCount;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getSize() {
        return size;
    }

    public boolean isSystemApp() {
        // Reports the missSystemApp field as it was set; no package flags are read here.
        return missSystemApp;
    }

    public String getApkPath() {
        // Returns installApkDir unchanged; no path is built here.
        return installApkDir;
    }

    public int getMoveState() {
        return moveState;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Launch counts are kept per package.
     */
    public String getUsageKey() {
        return packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }
}
