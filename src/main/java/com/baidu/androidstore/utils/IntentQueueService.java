package com.baidu.androidstore.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Works like Android's IntentService, handling intents one by one on a worker
 * thread, but stops itself when it has been idle for a while.
 * 
 */
public abstract class IntentQueueService extends Service {

    /**
     * The handler thread
     */
    private volatile Looper looper;

    private volatile ServiceHandler serviceHandler;

    /**
     * Delay between the queue becoming empty and the service stopping itself.
     */
    volatile long idleTimeoutMs = 5000;

    /**
     * Intents queued but not yet finished. It is changed only under lock, together with the stop
     * callback.
     */
    volatile int pendingCount;

    volatile Handler mainHandler;

    /**
     * The lock
     */
    public final Object lock = new Object();

    Runnable stopSelfRunnable = new Runnable() {
        final IntentQueueService service = IntentQueueService.this;

        @Override
        public void run() {
            // stopSelf() without a startId stops the service regardless of later starts. onStart
            // cancelling this callback is what keeps new work alive.
            service.stopSelf();
        };
    };

    /**
     * Indicates if intent should be redelivered if this process was killed
     */
    private boolean redeliver;

    /**
     * The service name
     */
    private String name;

    public IntentQueueService(String name) {
        this.name = name;
    }

    /**
     * Handles one intent on the worker thread.
     * 
     * @param intent
     */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("StoreIntentService[" + name + "]");
        thread.start();
        looper = thread.getLooper();
        serviceHandler = new ServiceHandler(this, looper);
        mainHandler = new Handler(Looper.getMainLooper());
        pendingCount = 0;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards intents still waiting in the queue.
        looper.quit();
    }

    /**
     * You should not override this method. Override {@link #onHandleIntent} instead.
     * 
     * @param intent
     * @param startId
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // The count is raised and the pending stop cancelled under the same lock ServiceHandler
        // uses. That way a stop scheduled by the last finished intent cannot outlive a newly
        // queued one.
        Message msg = serviceHandler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        synchronized (lock) {
            pendingCount += 1;
            mainHandler.removeCallbacks(stopSelfRunnable);
            serviceHandler.sendMessage(msg);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // redeliver is private and never set, so it stays false: intents are not redelivered after
        // the process is killed.
        return redeliver ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }
}
