/*
 * Switch from permanent_notification's enable flag; on by default.
 */
package com.baidu.androidstore.settings;

public class PermanentNotificationControl {

    public static boolean enabled = true; // 常驻通知栏是否开启的总开关
}
