/*
 * Base for scheduler-run tasks: subclasses put their work in execute, and run skips it once the
 * attached TaskScheduler has been cancelled.
 */
package com.baidu.androidstore.startup.task;

public abstract class BaseTask implements Runnable {
    protected String taskName = "";
    protected TaskScheduler scheduler;

    public BaseTask(String taskName) {
        this.taskName = taskName;
        if (this.taskName == null) {
            this.taskName = "";
        }
    }

    public abstract void execute();

    public void setScheduler(TaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void run() {
        // setScheduler must have been called first; TaskScheduler does this in attachTask on every
        // dispatch.
        if (scheduler.isPaused()) {
            return;
        }
        execute();
    }

}
