/*
 * Switch from tool_tip_control's enable flag; off by default.
 */
package com.baidu.androidstore.settings;

public class ToolTipControl {

    public static boolean enabled = false;//tooltip 开关
}
