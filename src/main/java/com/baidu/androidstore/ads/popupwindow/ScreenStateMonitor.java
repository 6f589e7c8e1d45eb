/*
 * Turns screen broadcast intents into debounced onScreenOff and onScreenOn calls. handleIntent
 * stores the latest state in screenOff and posts notifier to a main-looper handler; notifier calls
 * the listener only when that state differs from the last one reported in notifiedScreenOff.
 * Screen-off is posted with a 5 s delay, so if the screen comes back on within that time the
 * pending post is removed, and nothing is sent when on was the last state reported.
 */
package com.baidu.androidstore.ads.popupwindow;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ScreenStateMonitor {

    ScreenStateListener listener;

    Boolean screenOff;

    Boolean notifiedScreenOff;

    private Handler handler;
    private Context context;
    private long delayMillis = 5000;
    private Runnable notifier = new Runnable() {

        @Override
        public void run() {
            // Autoboxed true and false are the cached Boolean instances, so this reference check
            // acts as a value check, and a null notifiedScreenOff makes the first state always
            // differ.
            if (notifiedScreenOff != screenOff) {
                if (screenOff) {
                    // notifiedScreenOff changes only when a listener is set, so a state seen with
                    // no listener is not marked as reported.
                    if (listener != null) {
                        notifiedScreenOff = screenOff;
                        listener.onScreenOff();
                    }
                } else {
                    if (listener != null) {
                        notifiedScreenOff = screenOff;
                        listener.onScreenOn();
                    }
                }
            }
        }
    };

    public ScreenStateMonitor(Context context) {
        this.context = context;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }

    public void handleIntent(Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            if (screenOff == null || !screenOff) {
                screenOff = true;
                handler.removeCallbacks(notifier);

                if (delayMillis >= 0) {
                    handler.postDelayed(notifier, delayMillis);
                } else {
                    handler.post(notifier);
                }
            }
        } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
            if (screenOff == null || screenOff) {
                screenOff = false;
                handler.removeCallbacks(notifier);
                handler.post(notifier);
            }
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            // SCREEN_ON while the keyguard is up still counts as off; the on state then comes from
            // USER_PRESENT after unlocking.
            if ((screenOff == null || screenOff) && !isKeyguardLocked(context)) {
                screenOff = false;
                handler.removeCallbacks(notifier);
                handler.post(notifier);
            }
        }
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
    }
}
