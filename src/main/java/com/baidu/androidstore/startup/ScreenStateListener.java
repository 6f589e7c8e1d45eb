/*
 * Adds raw broadcast callbacks to the debounced ones; ScreenReceiver delivers these as soon as
 * each broadcast arrives.
 */
package com.baidu.androidstore.startup;

public interface ScreenStateListener extends ScreenStateCallback {

    /**
     * <p>收到屏幕点亮广播时回调</p>
     */
    void onScreenOnEvent();

    /**
     * <p>收到屏幕关闭广播时回调</p>
     */
    void onScreenOffEvent();

    /**
     * <p>收到用户解锁广播时回调</p>
     */
    void onUserPresentEvent();

}
