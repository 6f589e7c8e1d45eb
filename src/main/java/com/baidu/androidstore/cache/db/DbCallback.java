/*
 * Callbacks that receive an SQLiteDatabase when it is created, upgraded between versions, or
 * opened.
 */
package com.baidu.androidstore.cache.db;

import android.database.sqlite.SQLiteDatabase;

public interface DbCallback {
    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public abstract void onOpen(SQLiteDatabase db);
}
