/*
 * Level from the download_light_sdk config section; 2 until set.
 */
package com.baidu.androidstore.settings;

public class LevelConfig {

    public static int level = 2;
}
