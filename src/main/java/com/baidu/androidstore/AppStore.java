/*
 * Routes startup and background work through one shared TaskScheduler, a StoreExecutor built over
 * the executor that BaseDao supplies. Each post method forwards to a different scheduling call on
 * that scheduler. The two init helpers wrap their work in SyncTask subclasses and post them as
 * background tasks.
 */
package com.baidu.androidstore;

import android.content.Context;

import com.baidu.androidstore.cache.userinfo.BaseDao;
import com.baidu.androidstore.startup.task.BaseTask;
import com.baidu.androidstore.startup.task.TaskScheduler;

public class AppStore {

    /**
     * Every method here and every postOnceTask caller in this package uses this scheduler. It is
     * public and non-final, so reassigning it redirects all later posts.
     */
    public static TaskScheduler executor = new StoreExecutor(
            BaseDao.getExecutor());

    public static void start() {
        executor.pauseBriefly();
    }

    public static void stop() {
        executor.resume();
    }

    public static void postTask(BaseTask task) {
        executor.schedule(task);
    }

    public static void postTaskDelayed(BaseTask task, long delay) {
        executor.scheduleDelayed(task, delay);
    }

    public static void postBackgroundTask(BaseTask task) {
        executor.scheduleDefault(task);
    }

    public static void postBackgroundTaskDelayed(BaseTask task, long delay) {
        executor.postDelayed(task, delay);
    }

    public static void postIdleTask(BaseTask task) {
        executor.post(task);
    }

    public static boolean hasPendingTasks() {
        return executor.hasPending();
    }

    public static long getDefaultDelay() {
        return executor.getDefaultDelay();
    }

    public static void postTaskAfterDefaultDelay(BaseTask task) {
        executor.postDelayedDefault(task);
    }

    public static void initResponseCache(Context context) {
        AppStore.postBackgroundTask(new InitResponseCacheTask(
                "initResponseCache", context));
    }

    public static void initAppManager(Context context) {
        AppStore.postBackgroundTask(new InitAppManagerTask("initAppManager",
                context));
    }

    /**
     * InitAppManagerTask uses this package-private entry to hand off follow-up work through
     * executeAsync instead of the background queue.
     */
    static void postOnceTask(BaseTask task) {
        executor.executeAsync(task);
    }

}
