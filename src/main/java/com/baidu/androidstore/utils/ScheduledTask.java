/*
 * TimerTask that, when fired by the Timer or called directly, posts a PostedRunner to the owner's
 * handler; cancel also sets a flag that the runner checks.
 */
package com.baidu.androidstore.utils;

import java.util.TimerTask;

class ScheduledTask extends TimerTask {
    final DelayedTrigger owner;
    volatile boolean cancelled;

    ScheduledTask(DelayedTrigger holder) {
        this.owner = holder;
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        return super.cancel();
    }

    @Override
    public void run() {
        owner.handler.post(new PostedRunner(this));
    }
}
