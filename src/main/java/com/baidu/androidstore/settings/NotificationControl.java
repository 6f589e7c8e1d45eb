/*
 * Switch from notification_control's enable flag; off by default.
 */
package com.baidu.androidstore.settings;

/**
 * 通知栏提示控制开关，云控制
 */
public class NotificationControl {

    public static boolean enabled = false;//通知栏提示开关
}
