/*
 * Task whose name gets an S: prefix and whose run goes through the scheduler's runIfActive, which
 * applies pause windows and the running count.
 */
package com.baidu.androidstore.startup.task;

public abstract class SyncTask extends BaseTask {

    public SyncTask(String taskName) {
        super("S:" + taskName);
    }

    @Override
    public void run() {
        scheduler.runIfActive(this);
    }
}
