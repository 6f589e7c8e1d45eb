/*
 * Lets a popup view tell its container that it has been shown or dismissed.
 */
package com.baidu.androidstore.ads.popupwindow.popup;

/**
 * 用于底层View为上层的Window或者其他Container提供回调及通知，如浮窗通知Window删除
 */
public interface PopupListener {
    public void onShow(PopupView popupView);
    public void onDismiss(PopupView view);
}
