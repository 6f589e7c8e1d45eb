/*
 * Callbacks for upgrade records found or changed; the flagged variants also say whether display
 * should be forced.
 */
package com.baidu.androidstore.upgrade;

public interface UpgradeChangeListener {
    void onUpgradeFound(UpgradeFileInfo currentInfo);

    void onUpgradeFoundFlagged(UpgradeFileInfo currentInfo, boolean forceShow);

    void onUpgradeChanged(UpgradeFileInfo currentInfo);

    void onUpgradeChangedFlagged(UpgradeFileInfo currentInfo, boolean forceShow);
}
