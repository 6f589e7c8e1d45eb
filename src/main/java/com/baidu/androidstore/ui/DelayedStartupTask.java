package com.baidu.androidstore.ui;

import android.content.Context;

import com.baidu.androidstore.plugin.PluginManager;
import com.baidu.androidstore.startup.task.SyncTask;

/**
 * Posted by MainActivity two minutes after it starts: brings up what the first screen does not
 * need, the card plugin manager (the plugins kept locally and the server's plugin list).
 */
class DelayedStartupTask extends SyncTask {
    private final Context context;

    DelayedStartupTask(Context context) {
        super("delayedStartup");
        this.context = context;
    }

    @Override
    public void execute() {
        PluginManager.getInstance().init(context);
    }
}
