/*
 * Stores a per-key read mark in preferences and caches it in a ReadState. isRead loads the flag
 * only while the cached value is null. markRead sets the flag, bumps the count and writes
 * Long.MAX_VALUE under the key.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.utils.PrefUtils;

public class ReadStateUtil {

    private static final String TAG = ReadStateUtil.class.getSimpleName();

    public static boolean isRead(ReadState readState, String key) {
        if (readState == null) {
            // A fresh local object still gives an answer, but the looked-up value is not kept for
            // the caller.
            readState = new ReadState();
        }
        if (readState.read == null) {
            readState.read = PrefUtils.isNewerThan(StoreApplication.getAppContext(), key, 0L);
        }
        return readState.read;
    }

    public static void markRead(ReadState readState, String key) {
        if (readState == null || TextUtils.isEmpty(key)) {
            return;
        }
        readState.read = true;
        readState.count++;
        PrefUtils.putLong(StoreApplication.getAppContext(), key, Long.MAX_VALUE);
    }

}
