/*
 * Dispatches tasks to a main-thread Handler, to the given Executor, or through both. post and
 * postDelayed run a task on the main thread, schedule and scheduleDelayed pass from the main
 * Handler onto the executor, and executeAsync hands the task straight to the executor. Each
 * dispatch first attaches the scheduler and counts SyncTasks in runningCount; runIfActive
 * decrements the count once a task has run or been dropped. pause, resume and cancel set shared
 * volatile flags that runIfActive checks. A paused SyncTask is reposted every 250 ms until the
 * window ends, and cancel stops all later tasks.
 */
package com.baidu.androidstore.startup.task;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.androidstore.utils.AppConfig;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskScheduler {
    private final String name;
    Executor executor;

    /**
     * Static, so the first delay computed by any instance is reused by every instance afterwards.
     */
    private static long cachedDelay;

    /**
     * Counts SyncTasks that have been dispatched but have not yet run or been dropped.
     */
    private AtomicInteger runningCount;
    private Handler handler;

    private final Object lock = new Object();
    private volatile boolean pending = false;
    private volatile long delayUntil = 0;

    /**
     * Set only by cancel and never cleared.
     */
    private volatile boolean stopped = false;

    public TaskScheduler(Executor executor) {
        // Bound to the main looper, so the scheduler can be constructed on any thread. A null
        // executor then raises IllegalArgumentException.
        handler = new Handler(Looper.getMainLooper());
        runningCount = new AtomicInteger(0);
        if (executor == null) {
            throw new IllegalArgumentException("executor param should not be null!");
        }
        this.executor = executor;
        name = getName();
    }

    private void attachTask(BaseTask task, String scheduleType) {
        task.setScheduler(this);

        if (task instanceof SyncTask) {
            runningCount.incrementAndGet();
        }
    }

    /**
     * When called on the main thread, the task itself is reposted and runs on the main thread
     * again. From any other thread, the repost hands the task to the executor after the delay.
     */
    private void postDelayedSafely(final SyncTask task, int delay) {
        if (Looper.myLooper() == handler.getLooper()) {
            handler.postDelayed(task, delay);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executor.execute(task);
                }
            }, delay);
        }
    }

    public static int getDeviceLevel() {
        return AppConfig.pageSize;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * The window is measured with uptimeMillis, and a later call replaces the earlier window.
     */
    public void pause(int delay) {
        synchronized (lock) {
            delayUntil = SystemClock.uptimeMillis() + delay;
            pending = true;
        }
    }

    public void schedule(final BaseTask task) {
        // Prefixes stack with SyncTask's, so a SyncTask named load that is scheduled here becomes
        // s:S:load.
        task.taskName = "s:" + task.taskName;
        attachTask(task, "schedule");
        handler.post(new Runnable() {

            @Override
            public void run() {
                executor.execute(task);
            }
        });
    }

    public void scheduleDelayed(final BaseTask task, long delay) {
        task.taskName = "sd:" + task.taskName;
        attachTask(task, "schedule delay");
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                executor.execute(task);
            }
        }, delay);
    }

    /**
     * Example: pauseBriefly at uptime 10000 sets delayUntil to 15000. A run at 12000 finds 3000 ms
     * left and reposts after 250 ms; the first run at or after 15000 clears the window and
     * executes.
     */
    public void runIfActive(SyncTask task) {
        boolean needDecrement = true;
        try {
            if (stopped) {
                return;
            }

            // pending is first read without the lock so the unpaused path never synchronizes. It
            // is read again inside the lock because resume or another task's expiry may have
            // cleared it.
            if (pending) {
                synchronized (lock) {
                    // re-check in lock
                    if (pending) {
                        if (delayUntil > 0) {
                            long delay = delayUntil - SystemClock.uptimeMillis();
                            if (delay <= 0) {
                                delayUntil = 0;
                                pending = false;
                            } else {
                                postDelayedSafely(task, 250);
                                // A reposted task stays counted, so hasPending keeps reporting it
                                // while it waits.
                                needDecrement = false;
                                return;
                            }
                        } else {
                            // pending with no deadline keeps reposting until resume clears it.
                            postDelayedSafely(task, 250);
                            needDecrement = false;
                            return;
                        }
                    }
                }
            }

            // Checked again because cancel may have been called after the first check.
            if (!stopped) {
                task.execute();
            }

        } finally {
            if (needDecrement) {
                runningCount.decrementAndGet();
            }
        }
    }

    /**
     * Runs the task on the executor after the default delay.
     */
    public void postDelayedDefault(BaseTask task) {
        scheduleDelayed(task, getDefaultDelay());
    }

    /**
     * Runs the task on the main thread after the default delay.
     */
    public void scheduleDefault(BaseTask task) {
        postDelayed(task, getDefaultDelay());
    }

    public void postDelayed(BaseTask task, long delay) {
        task.taskName = "pd:" + task.taskName;
        attachTask(task, "post delay");
        // The task itself is posted, so its run happens on the main thread.
        handler.postDelayed(task, delay);
    }

    /*
     * Delay chosen once by device level and then cached.
     */
    public long getDefaultDelay() {
        // Example: level 12 on the first call caches 500 ms, and every later call on any instance
        // returns 500 ms even if the level changes. Levels other than 11 to 14 get 900 ms.
        switch (getDeviceLevel()) {
        case 13:
            cachedDelay = (cachedDelay != 0) ? cachedDelay : 900L;
            break;
        case 12:
            cachedDelay = (cachedDelay != 0) ? cachedDelay : 500L;
            break;
        case 11:
            cachedDelay = (cachedDelay != 0) ? cachedDelay : 300L;
            break;
        case 14:
            cachedDelay = (cachedDelay != 0) ? cachedDelay : 1600L;
            break;
        default:
            cachedDelay = (cachedDelay != 0) ? cachedDelay : 900L;
            break;
        }
        return cachedDelay;
    }

    public void post(BaseTask task) {
        task.taskName = "p:" + task.taskName;
        attachTask(task, "post");
        handler.post(task);
    }

    public void pauseBriefly() {
        pause(5000);
    }

    /**
     * Ends a pause at once; delayUntil is left as it is until the next pause overwrites it.
     */
    public void resume() {
        synchronized (lock) {
            pending = false;
        }
    }

    public void executeAsync(BaseTask task) {
        task.taskName = "e:" + task.taskName;
        attachTask(task, "executeAsync");
        executor.execute(task);
    }

    /**
     * Only SyncTasks are counted, so other tasks never make this true.
     */
    public boolean hasPending() {
        return runningCount.get() > 0;
    }

    /**
     * Reflects cancel, not the pause window; BaseTask.run uses it to skip execute.
     */
    public boolean isPaused() {
        return stopped;
    }

    public void cancel() {
        stopped = true;
    }
}
