/*
 * ScreenStateMonitor registers this receiver. Each raw screen-on, screen-off or unlock broadcast
 * goes straight to the monitor's listener, and the intent is then handed to the monitor's
 * debounced state tracking.
 */
package com.baidu.androidstore.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenReceiver extends BroadcastReceiver {

    final ScreenStateMonitor monitor;

    ScreenReceiver(ScreenStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (monitor.screenListener != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 黑屏->亮屏 android.intent.action.SCREEN_ON
                monitor.screenListener.onScreenOnEvent();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 亮屏->黑屏 android.intent.action.SCREEN_OFF
                monitor.screenListener.onScreenOffEvent();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁 android.intent.action.USER_PRESENT
                monitor.screenListener.onUserPresentEvent();
            }
        }
        // Runs even when no listener is set, so the tracker's screen state stays current.
        monitor.onScreenEvent(intent);
    }

}
