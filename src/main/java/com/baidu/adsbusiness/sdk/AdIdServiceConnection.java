package com.baidu.adsbusiness.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The connection to Play services' advertising id service: getBinder() waits (off the main thread)
 * until the service is connected, at most 10 seconds, and hands its binder over once.
 */
class AdIdServiceConnection implements ServiceConnection {
    private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);
    private boolean retrieved;

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        queue.offer(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    IBinder getBinder() throws InterruptedException {
        if (retrieved) {
            throw new IllegalStateException("binder already taken");
        }
        retrieved = true;
        IBinder binder = queue.poll(10, TimeUnit.SECONDS);
        if (binder == null) {
            throw new IllegalStateException("advertising id service did not connect");
        }
        return binder;
    }
}
