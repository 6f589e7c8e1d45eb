/*
 * Startup task that stores a context at construction and passes it to AdManager.initialize when
 * the task is run through execute.
 */
package com.baidu.androidstore.ui.appstatus;

import android.content.Context;

import com.baidu.androidstore.startup.task.BaseTask;

/**
 * Task that hands its context to AdManager.
 */
final class AdManagerTask extends BaseTask {

    final Context context;

    AdManagerTask(String name, Context context) {
        super(name);
        this.context = context;
    }

    @Override
    public void execute() {
        AdManager.initialize(context);
    }

}
