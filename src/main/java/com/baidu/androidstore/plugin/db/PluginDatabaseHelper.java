/*
 * Opens the plugin SQLite database at version 1 and creates the plugin table when the database is
 * first created. getSharedInstance uses double-checked locking on a volatile field to build a
 * single helper from the application Context, and every PluginTable operation goes through that
 * shared helper.
 */
package com.baidu.androidstore.plugin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.androidstore.utils.Logger;

public class PluginDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "PluginDatabaseHelper";
    private static final String DB_NAME = "plugin.db";
    private static final int DB_VERSION = 1;
    /**
     * Volatile so that a thread passing the unsynchronized null check sees a fully constructed
     * helper.
     */
    private volatile static PluginDatabaseHelper sSharedInstance = null;

    public PluginDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static PluginDatabaseHelper getSharedInstance(Context context) {
        if (sSharedInstance == null) {
            synchronized (PluginDatabaseHelper.class) {
                if (sSharedInstance == null) {
                    // The application Context keeps an Activity passed in from being held by this
                    // static instance.
                    sSharedInstance = new PluginDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return sSharedInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            PluginTable.onCreate(db);
        } catch (Exception e) {
            Logger.error(TAG, "create db failed:"+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
