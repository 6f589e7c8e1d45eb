/*
 * Delivers the debounced screen state of a ScreenStateTracker, firing a callback only when the
 * current state differs from the last one delivered.
 */
package com.baidu.androidstore.startup;

class DispatchTask implements Runnable {

    final ScreenStateTracker tracker;

    DispatchTask(ScreenStateTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // Comparing references works because both fields only ever hold autoboxed true or false
        // (canonical Boolean objects) or null. For example, notified FALSE and screenOff TRUE
        // differ, so onScreenOff fires.
        if (tracker.notifiedScreenOff != tracker.screenOff) {
            if (tracker.screenOff) {
                if (tracker.listener != null) {
                    // The delivered state is recorded only when a listener exists, so with no
                    // listener the difference is still there on the next run.
                    tracker.notifiedScreenOff = tracker.screenOff;
                    tracker.listener.onScreenOff();
                }
            } else {
                if (tracker.listener != null) {
                    tracker.notifiedScreenOff = tracker.screenOff;
                    tracker.listener.onScreenOn();
                }
            }
        }
    }

}
