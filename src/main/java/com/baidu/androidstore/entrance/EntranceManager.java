package com.baidu.androidstore.entrance;

import android.content.Context;

import com.baidu.androidstore.entrance.warnbar.WarnBarManager;

/**
 * Process-wide front of the entrances that outlive a screen; StoreApplication releases it when
 * the process ends, which forgets the queued warn bars.
 */
public class EntranceManager {

    private static volatile EntranceManager instance;

    private EntranceManager() {
    }

    public static EntranceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (EntranceManager.class) {
                if (instance == null) {
                    instance = new EntranceManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        WarnBarManager.getInstance().clearAll();
    }
}
