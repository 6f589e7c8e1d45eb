/*
 * Adds broadcast registration to ScreenStateTracker. Setting a listener wires it in both as the
 * raw-event listener and as the debounced callback, and registers one ScreenReceiver on demand.
 * stop cancels pending dispatch, unregisters the receiver and clears the listener.
 */
package com.baidu.androidstore.startup;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.baidu.androidstore.utils.Logger;

public class ScreenStateMonitor extends ScreenStateTracker {

    private Context context;
    private ScreenReceiver screenReceiver;

    ScreenStateListener screenListener;

    public ScreenStateMonitor(Context context) {
        super(context);
        this.context = context;
    }

    private void registerReceiver() {
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver(this);

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);

            // 用户解锁设备后发出
            filter.addAction(Intent.ACTION_USER_PRESENT);
            context.registerReceiver(screenReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        if (screenReceiver != null) {
            // Clearing the field lets a later setScreenListener register a fresh receiver.
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public void stop() {
        super.stop();
        unregisterReceiver();
        screenListener = null;
    }

    /**
     * A null listener is only logged: the receiver is still registered, raw events are dropped,
     * and state tracking continues.
     */
    public void setScreenListener(ScreenStateListener listener) {
        if (listener == null) {
            Logger.log("ScreenStateListener is null");
        }

        screenListener = listener;
        setListener(listener);

        registerReceiver();
    }

    public static boolean isScreenOn(Context context) {
        // Reports PowerManager's screen state directly, independent of the debounced state this
        // class tracks.
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

}
