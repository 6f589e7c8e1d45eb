package com.baidu.androidstore.clean.trash.cloud;

public class LogConfig {
    /**
     * Whether detailed debugging logs should be output. The default value is false.
     */
    public static boolean enabled = false;
}
