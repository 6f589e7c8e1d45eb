/*
 * SyncTask that initialises ResponseCache with the context it was built with, so AppStore can post
 * that setup as background work.
 */
package com.baidu.androidstore;

import android.content.Context;

import com.baidu.androidstore.cache.ResponseCache;
import com.baidu.androidstore.startup.task.SyncTask;

final class InitResponseCacheTask extends SyncTask {

    final Context context;

    InitResponseCacheTask(String name, Context context) {
        super(name);
        this.context = context;
    }

    @Override
    public void execute() {
        ResponseCache.init(context);
    }

}
