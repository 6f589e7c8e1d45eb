/*
 * Handler on the service's worker looper that passes each queued intent to onHandleIntent. Even if
 * handling throws, the finally block decrements the pending count under the service lock. When the
 * count reaches zero, it reposts the stop runnable on the main handler after idleTimeoutMs, and
 * the next onStart removes it again.
 */
package com.baidu.androidstore.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {

    final IntentQueueService service;

    public ServiceHandler(IntentQueueService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            service.onHandleIntent((Intent) msg.obj);
        } finally {
            synchronized (service.lock) {
                service.pendingCount -= 1;
                if (service.pendingCount <= 0) {
                    service.mainHandler.removeCallbacks(service.stopSelfRunnable);
                    service.mainHandler.postDelayed(service.stopSelfRunnable, service.idleTimeoutMs);
                }
            }
        }
    }
}
