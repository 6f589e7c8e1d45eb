/*
 * Runs on the handler thread and clears the owner's pending task so later delayed triggers can
 * schedule again, then runs the action unless the task was cancelled.
 */
package com.baidu.androidstore.utils;

class PostedRunner implements Runnable {
    final ScheduledTask task;

    PostedRunner(ScheduledTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.pendingTask = null;
        if (!task.cancelled) {
            task.owner.action.run();
        }
    }
}
