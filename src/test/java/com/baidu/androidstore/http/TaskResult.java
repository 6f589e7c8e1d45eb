package com.baidu.androidstore.http;

/**
 * Test helper: records how a task ended (its id on success, its error code on failure) and on
 * which thread the callback came.
 */
public class TaskResult implements TaskCallback {
    public volatile Integer success;
    public volatile Integer failure;
    public volatile Thread thread;

    /** Runs the task as the app does (HttpTaskManager.execute) and waits until it ends. */
    public static TaskResult run(JsonHttpTask task) throws Exception {
        TaskResult result = new TaskResult();
        task.setListener(result);
        HttpTaskManager.getInstance().execute(task);
        LocalServer.await(result::done);
        return result;
    }

    @Override
    public void onSuccess(int id) {
        success = id;
        thread = Thread.currentThread();
    }

    @Override
    public void onFailed(int id, int code) {
        failure = code;
        thread = Thread.currentThread();
    }

    public boolean done() {
        return success != null || failure != null;
    }
}
