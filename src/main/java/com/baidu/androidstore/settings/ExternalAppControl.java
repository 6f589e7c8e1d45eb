/*
 * Switch from external_app_control's enable flag; off by default.
 */
package com.baidu.androidstore.settings;

public class ExternalAppControl {

    public static boolean enabled = false; // 外部应用开关
}
