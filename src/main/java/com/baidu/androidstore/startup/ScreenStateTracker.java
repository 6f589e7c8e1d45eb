/*
 * Debounces screen on and off into single callbacks. onScreenEvent updates the boxed screen state
 * and reposts one shared DispatchTask on a main-looper Handler. That task calls the listener only
 * when the state differs from the last one it delivered.
 */
package com.baidu.androidstore.startup;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ScreenStateTracker {

    /**
     * Both start as null, meaning unknown. DispatchTask reads and writes them directly.
     */
    Boolean notifiedScreenOff;
    Boolean screenOff;

    private Context context;
    private Handler handler;
    /**
     * Milliseconds an off event waits before it is delivered; on events are posted without delay.
     */
    private long delay = 5 * 1000;
    private Runnable dispatchTask = new DispatchTask(this);

    ScreenStateCallback listener;

    public ScreenStateTracker(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    public void stop() {
        handler.removeCallbacks(dispatchTask);
        listener = null;
    }

    public void setDelay(long ms) {
        delay = ms < 0 ? 0 : ms;
    }

    /**
     * Example with the 5000 ms default and the last delivered state on: screen off posts the task
     * for 5 s later. An unlock 2 s later removes it and posts it immediately. screenOff is false
     * again and matches the delivered state, so no callback fires.
     */
    public void onScreenEvent(Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (screenOff == null || !screenOff) {
                screenOff = true;
                // 移除前面未执行的任务
                handler.removeCallbacks(dispatchTask);
                // 延时dispatchTask
                if (delay >= 0) {
                    handler.postDelayed(dispatchTask, delay);
                } else {
                    handler.post(dispatchTask);
                }
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            if (screenOff == null || screenOff) {
                screenOff = false;
                // 移除前面未执行的任务
                handler.removeCallbacks(dispatchTask);
                // 立即调度dispatchTask立即执行
                handler.post(dispatchTask);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // A screen-on while the keyguard is locked is ignored; USER_PRESENT marks the screen
            // on once the user unlocks.
            if (screenOff == null || screenOff) {
                if (!isKeyguardLocked(context)) {
                    screenOff = false;
                    // 移除前面未执行的任务
                    handler.removeCallbacks(dispatchTask);
                    // 立即调度dispatchTask立即执行
                    handler.post(dispatchTask);
                }
            }
        }
    }

    public void setListener(ScreenStateCallback listener) {
        this.listener = listener;
    }

}
