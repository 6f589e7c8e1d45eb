package com.baidu.androidstore.ui.notification;

/**
 * The big picture style used over a custom content view (push notifications with an icon).
 */
public class BigPictureIconStyle extends BigPictureStyle {
}
