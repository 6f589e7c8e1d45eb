package com.baidu.androidstore.appmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stops AppSilentActionService on the main thread once no action is pending.
 */
class SilentStopHandler extends Handler {

    private final AppSilentActionService service;

    SilentStopHandler(AppSilentActionService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        if (service.pendingCount.get() <= 0) {
            service.stopSelf();
        }
    }
}
