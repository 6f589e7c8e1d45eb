/*
 * Contract for popup views: model access, listener registration, prepare and dismiss.
 */
package com.baidu.androidstore.ads.popupwindow.popup;

/**
 * 弹窗视图接口，各类弹窗可以实现这个接口.
 */
public interface PopupView {
    public PopupModel getPopupModel();

    public void setPopupWindowListener(PopupListener listener);

    public void prepare();

    public void dismiss();
}
