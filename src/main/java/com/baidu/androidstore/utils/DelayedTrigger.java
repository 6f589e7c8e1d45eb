/*
 * Coalesces requests to run an action on a Handler's thread, either at once or after a delay that
 * grows when requests come in quick succession. A delayed request schedules a ScheduledTask on a
 * Timer, which is shared by all instances unless one is passed in. When the task fires, it posts a
 * PostedRunner to the handler, which clears pendingTask and runs the action unless the task was
 * cancelled. While pendingTask is non-null, further delayed requests only adjust the delay.
 */
package com.baidu.androidstore.utils;

import android.os.Handler;

import java.util.Timer;

/**
 * Triggering an action in a handler thread immediately or delayed
 * 
 */
public class DelayedTrigger {

    private static Timer sharedTimer = new Timer();

    final Runnable action;

    private final String name;

    private final Timer timer;

    final Handler handler;

    volatile ScheduledTask pendingTask;

    private final int minDelay;

    private final int maxDelay;

    private int currentDelay;

    private long lastTriggerTime;

    public DelayedTrigger(String name, Runnable action, Handler handler, int minDelay, int maxDelay) {
        this(name, action, handler, minDelay, maxDelay, sharedTimer);
    }

    DelayedTrigger(String name, Runnable action, Handler handler, int minDelay, int maxDelay,
            Timer timer) {
        // Rejects a range whose upper bound is below the lower bound; equal bounds give a fixed
        // delay.
        if (maxDelay < minDelay) {
            throw new IllegalArgumentException();
        }
        this.name = name;
        this.action = action;
        this.timer = timer;
        this.handler = handler;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.currentDelay = minDelay;
    }

    private boolean isScheduled() {
        return pendingTask != null;
    }

    void updateDelay() {
        long now = System.currentTimeMillis();
        // Calls within 500 ms of the previous one double the delay, capped at maxDelay; e.g. min
        // 100 and max 1000 give 200, 400, 800, 1000. A longer gap resets it to minDelay.
        if (now - lastTriggerTime <= 500) {
            currentDelay *= 2;
            if (currentDelay >= maxDelay) {
                currentDelay = maxDelay;
            }
        } else {
            currentDelay = minDelay;
        }
        lastTriggerTime = now;
    }

    /**
     * 
     * @param mode
     *            1 schedule delayed, 2 run a pending trigger now, 0 cancel any
     *            pending trigger, then run now
     */
    public synchronized void trigger(int mode) {
        if (mode == 1) {
            updateDelay();
            if (!isScheduled()) {
                // A fresh task is needed each time because a TimerTask can be scheduled only once.
                pendingTask = new ScheduledTask(this);
                timer.schedule(pendingTask, currentDelay < 0 ? 0 : currentDelay);
            }
        } else if (mode == 2) {
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = new ScheduledTask(this);
                // run() here only posts to the handler, so the action still runs on the handler
                // thread.
                pendingTask.run();
            }
        } else if (mode == 0) {
            if (pendingTask != null) {
                pendingTask.cancel();
            }
            pendingTask = new ScheduledTask(this);
            pendingTask.run();
        }
    }
}
