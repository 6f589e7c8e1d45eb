/*
 * Runs UserSyncService fetch or commit calls on the looper's thread, one queued SyncMessage at a
 * time. After each message it lowers the service's pending count and, once none remain, schedules
 * a delayed stop.
 */
package com.baidu.androidstore.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.androidstore.user.model.BaseInfo;

class SyncHandler extends Handler {
    final UserSyncService service;

    public SyncHandler(UserSyncService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    /**
     * A message with no SyncMessage, no info or an unknown action does nothing, but it still
     * reaches the finally block, so every delivered message decrements pendingCount once.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            SyncMessage m = (SyncMessage) msg.obj;
            if (m == null) {
                return;
            }
            BaseInfo info = m.info;
            if (info == null) {
                return;
            }
            switch (m.action) {
                case 0:
                    service.fetch(info);
                    break;
                case 1:
                    service.commit(info);
                    break;
                default:
                    break;
            }
        } finally {
            // stop the service a while after the last pending message
            synchronized (service.lock) {
                // removeCallbacks before postDelayed restarts the 3000 ms delay instead of queuing
                // a second stop. With two pending messages, the first drops the count to 1 and
                // schedules nothing, and the second drops it to 0 and schedules the stop.
                if (--service.pendingCount <= 0) {
                    service.mainHandler.removeCallbacks(service.stopRunnable);
                    service.mainHandler.postDelayed(service.stopRunnable, 3000);
                }
            }
        }
    }
}
