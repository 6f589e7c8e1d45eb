/*
 * execute wraps each Runnable so that finishing it, even by throwing, calls scheduleNext, which
 * polls the queue and sets active. active stays non-null while a task runs, so execute starts the
 * chain only when idle and later tasks wait in the queue.
 */
package com.baidu.androidstore.utils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs submitted tasks one at a time, in submission order, on AsyncTask.THREAD_POOL_EXECUTOR.
 */
class SerialExecutor implements Executor {
    final Queue<Runnable> tasks = new LinkedList<Runnable>();
    /**
     * Null when nothing is running; it is read and written only inside the synchronized methods.
     */
    Runnable active;

    protected synchronized void scheduleNext() {
        if ((active = tasks.poll()) != null) {
            android.os.AsyncTask.THREAD_POOL_EXECUTOR.execute(active);
        }
    }

    public synchronized void execute(final Runnable runnable) {
        tasks.offer(new Runnable() {
            public void run() {
                try {
                    runnable.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }
}
