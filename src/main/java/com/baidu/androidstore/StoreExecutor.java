/*
 * TaskScheduler over a given Executor; the only thing it adds is reporting its name as
 * StoreInitializer.
 */
package com.baidu.androidstore;

import com.baidu.androidstore.startup.task.TaskScheduler;

import java.util.concurrent.Executor;

final class StoreExecutor extends TaskScheduler {

    StoreExecutor(Executor executor) {
        super(executor);
    }

    @Override
    public String getName() {
        return "StoreInitializer";
    }

}
