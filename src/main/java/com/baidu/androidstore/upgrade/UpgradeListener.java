/*
 * Receives the single outcome of an UpgradeController check.
 */
package com.baidu.androidstore.upgrade;

public interface UpgradeListener {

    void onCheckFailed();

    void onUpgradeAvailable(boolean hasApk, UpgradeFileInfo upgradeInfo);
}
