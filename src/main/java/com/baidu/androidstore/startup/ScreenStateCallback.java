/*
 * Debounced screen callbacks, called on the main thread by a ScreenStateTracker's DispatchTask.
 */
package com.baidu.androidstore.startup;

public interface ScreenStateCallback {

    void onScreenOn();

    void onScreenOff();

}
