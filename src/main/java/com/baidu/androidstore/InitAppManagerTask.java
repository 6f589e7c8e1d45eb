/*
 * Startup task that brings the app-management singletons up in a fixed sequence. It runs on
 * whatever thread the scheduler gives it.
 */
package com.baidu.androidstore;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppDownloadManager;
import com.baidu.androidstore.appmanager.AppInstallManager;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.SilentDownloadManager;
import com.baidu.androidstore.startup.task.SyncTask;

final class InitAppManagerTask extends SyncTask {

    final Context context;

    InitAppManagerTask(String name, Context context) {
        super(name);
        this.context = context;
    }

    @Override
    public void execute() {
        AppInstallManager im = AppInstallManager.getInstance(context);
        im.loadAllApps();

        AppDownloadManager dm = AppDownloadManager.getInstance(context);
        dm.persistTasks();

        AppManager am = AppManager.getInstance(context);
        am.init();

        // The list save goes through postOnceTask, so it runs apart from this task, and only when
        // the install manager reports a pending scan. The silent download manager is started
        // afterwards whether or not a save was posted.
        if (im.isScanPending()) {
            AppStore.postOnceTask(new SaveInstalledAppListTask(this,
                    "saveInstalledAppList", im));
        }

        SilentDownloadManager sm = SilentDownloadManager.getInstance(context);
        sm.start();
    }

}
