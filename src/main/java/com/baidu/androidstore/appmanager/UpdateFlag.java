/*
 * Update categories with integer codes, where DEFAULT is -1; matches compares codes, and the
 * constructor logs each value as the constants are created.
 */
package com.baidu.androidstore.appmanager;

import com.baidu.androidstore.utils.Logger;

public enum  UpdateFlag {

    APP_UPDATE_FLAG_DEFAULT(-1),
    APP_UPDATE_FREQUENTLY_USER(1), // frequently used apps
    APP_UPDATE_IMPORT_UPDATE(2), // import update apps
    APP_UPDATE_RECENTLY_USER(3), // recently used apps
    APP_UPDATE_LAST_UPDATE(4);

    private int value = -1;

    private UpdateFlag(int v) {
        value = v;
        Logger.d("AppUpdateFlag"," value = " + value);
    }

    public int getValue() {
        return value;
    }

    /**
     * A null argument throws NullPointerException.
     */
    public boolean matches(UpdateFlag updateFlag) {
        return updateFlag.getValue() == value;
    }
}
