/*
 * Stores the result of the upgrade check on the owner. A failure sets state 3, and a result sets
 * state 2 with its flag and info, which HintAnimationListener reads on its next repeat.
 */
package com.baidu.androidstore.ui;

import com.baidu.androidstore.upgrade.UpgradeFileInfo;
import com.baidu.androidstore.upgrade.UpgradeListener;

class UpgradeStateListener implements UpgradeListener {

    final UpgradeMenuHelper owner;

    UpgradeStateListener(UpgradeMenuHelper v) {
        owner = v;
    }

    @Override
    public void onCheckFailed() {
        owner.state = 3;
    }

    @Override
    public void onUpgradeAvailable(boolean isUpgradeAvailable, UpgradeFileInfo info) {
        owner.state = 2;
        owner.upgradeAvailable = isUpgradeAvailable;
        owner.upgradeInfo = info;

    }

}
