/*
 * Derives a per-task session key as the MD5 hex of the package name, download id and device id
 * joined into one UTF-8 string. If encoding fails or md5Hex returns null, the task's hash code is
 * used instead, so the key is never null.
 */
package com.baidu.androidstore.statistics.download;

import android.content.Context;

import com.baidu.androidstore.appmanager.AppDownloadTask;
import com.baidu.androidstore.utils.DeviceUtils;

import java.io.UnsupportedEncodingException;

/**
 * Generate session key
 */
public class SessionKeyHelper {

    /**
     * Generate session key
     *
     * @return session key
     */
    public static String buildKey(Context ct, AppDownloadTask task) {
        String text = task.packageName + task.downloadId + DeviceUtils.getDeviceId(ct);
        String key = null;
        try {
            key = DeviceUtils.md5Hex(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        if (key == null) {
            key = String.valueOf(task.hashCode());
        }

        return key;
    }

}
