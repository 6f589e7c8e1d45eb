/*
 * Runs a task repeatedly on the thread whose Looper this Handler was created on: first 500 ms
 * after start, then 3 seconds after each run while running is true. start and stop are
 * synchronized, and repeated calls of either have no further effect. stop removes the pending
 * tick; a run already in progress finishes but does not schedule another.
 */
package com.baidu.androidstore.entrance.alertwindow;

import android.os.Handler;
import android.os.Message;

final class PeriodicRunner extends Handler {
    private final Runnable task;

    public PeriodicRunner(Runnable task) {
        this.task = task;
    }

    private static final int WHAT_TICK_AGAIN = 1;
    private volatile boolean running;

    public void start() {
        synchronized (this) {
            if (!running) {
                running = true;
                // Clearing leftover ticks before posting keeps a single chain of ticks.
                removeMessages(WHAT_TICK_AGAIN);
                sendEmptyMessageDelayed(WHAT_TICK_AGAIN, 500);
            }
        }
    }

    public void stop() {
        synchronized (this) {
            if (running) {
                removeMessages(WHAT_TICK_AGAIN);
                running = false;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == WHAT_TICK_AGAIN) {
            task.run();
            if (running) {
                // Rescheduling after the run makes the period 3 seconds plus the task time; a
                // start at 0 with a 0.1 s task runs at 0.5, 3.6 and 6.7 s.
                sendEmptyMessageDelayed(WHAT_TICK_AGAIN, 1000 * 3);
            }
        }
    }
}
