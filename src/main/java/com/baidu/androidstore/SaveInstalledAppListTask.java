/*
 * InitAppManagerTask posts this follow-up when a scan is pending. When run, it asks that same
 * AppInstallManager instance to save its app list if a save is still pending.
 */
package com.baidu.androidstore;

import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.startup.task.SyncTask;

class SaveInstalledAppListTask extends SyncTask {

    final InitAppManagerTask outer;
    final AppInstallManager appManager;

    SaveInstalledAppListTask(InitAppManagerTask outer, String name,
            AppInstallManager appManager) {
        super(name);
        this.outer = outer;
        this.appManager = appManager;
    }

    @Override
    public void execute() {
        appManager.saveAppsIfPending();
    }

}
