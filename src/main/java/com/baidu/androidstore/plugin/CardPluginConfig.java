/*
 * Holds the card plugin SDK version sent with each plugin list request.
 */
package com.baidu.androidstore.plugin;

public class CardPluginConfig {
    public static int sdkVersion = 1;
}
