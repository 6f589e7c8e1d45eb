/*
 * Wraps one named SharedPreferences file so that subclasses only choose a file name and key
 * constants. Readers pass straight through, with either a caller default or a fixed one (0, false,
 * empty string). Each writer, remove and clear opens its own editor and commits it synchronously
 * before returning, so two puts are two separate disk writes. Callers that need several keys
 * changed together should use edit() and commit the returned editor themselves.
 */
package com.baidu.androidstore.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 配置基类
 *
 */
public abstract class BasePrefs {

    protected Context context;
    protected SharedPreferences preferences;

    protected BasePrefs(Context context, String name, int mode) {
        // The application context is kept rather than the caller's, so a subclass instance can
        // live in a static field without holding an Activity.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(name, mode);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * Like the other typed readers, this throws ClassCastException if the key was stored with a
     * different type.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getIntOrZero(String key) {
        return preferences.getInt(key, 0);
    }

    /********************************************************************
     * 保存数据的方法，按数据类型调用相应的方法保存
     ********************************************************************/
    public void putInt(String key, int value) {
        // The write is skipped silently when preferences is null. The boolean returned by commit
        // is ignored, so a failed write goes unreported.
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt(key, value);
            edit.commit();
        }
    }

    public void putLong(String key, long value) {
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong(key, value);
            edit.commit();
        }
    }

    public void putString(String key, String value) {
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(key, value);
            edit.commit();
        }
    }

    public void putBoolean(String key, boolean value) {
        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean(key, value);
            edit.commit();
        }
    }

    public String getStringOrEmpty(String key) {
        return preferences.getString(key, "");
    }

    public long getLongOrZero(String key) {
        return preferences.getLong(key, 0);
    }

    public boolean getBooleanOrFalse(String key) {
        return preferences.getBoolean(key, false);
    }

    public void remove(String key) {
        if (null != preferences) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.remove(key);
            edit.commit();
        }
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    /**
     * 一键清空Preferences
     */
    public void clear() {
        if (null != preferences) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.clear();
            edit.commit();
        }
    }

    /**
     * 获得所有键值对
     */
    public Map<String, ?> getAll() {
        // Returns null only when preferences is null. Callers must not modify the map that
        // SharedPreferences returns.
        return preferences != null ? preferences.getAll() : null;
    }
}
