/*
 * Stores one timestamp, the time of the last plugin request, in the private file "plugin_config".
 * getInstance locks the whole method and returns one shared instance.
 */
package com.baidu.androidstore.config;

import android.content.Context;

public class PluginConfig extends BasePrefs {

    private static PluginConfig instance;
    private static final String PREFS_NAME = "plugin_config";

    private static final String LAST_REQUEST = "last_request";

    private PluginConfig(Context context) {
        super(context, PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized static PluginConfig getInstance(Context context) {
        if (instance == null) {
            instance = new PluginConfig(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads 0 when no request time has been saved yet.
     */
    public long getLastRequest() {
        return getLong(LAST_REQUEST, 0);
    }

    public void setLastRequest(long time) {
        putLong(LAST_REQUEST, time);
    }
}
