package com.baidu.androidstore.appmanager;

/**
 * Outcome of an AppTaskManager task: the package got installed in time, or the time ran out.
 * Both are called on the main thread, once per task.
 */
public interface AppTaskCallback {
    void onTaskCompleted(String packageName, Object data);

    void onTaskTimeout(String packageName, Object data);
}
