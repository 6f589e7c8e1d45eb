/*
 * Callback pair that ScreenStateMonitor invokes on the main thread when the screen state changes.
 */
package com.baidu.androidstore.ads.popupwindow;

public interface ScreenStateListener {
    public void onScreenOn();
    public void onScreenOff();
}
