/*
 * URLs from the h5_web_url config section; null until loaded.
 */
package com.baidu.androidstore.settings;

public class ScoreShopConfig {
    public static String scoreShopUrl;
    public static String scoreShopTestUrl;
}
