/*
 * Owns the SQLite file that stores one state integer per package, in a single table keyed by
 * package name. onCreate builds the table. onUpgrade carries rows from version 1 to 2 by reading
 * them into memory, dropping and recreating the table, and writing them back.
 */
package com.baidu.androidstore.clean.process.control;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

class AppControlDbHelper extends SQLiteOpenHelper {

    static final String APP_RUNNING = "apprunning";
    static final String P_NAME = "p_name";
    static final String P_TYPE = "p_type";

    public AppControlDbHelper(Context context) {
        // Schema version 2, so opening a version-1 file runs onUpgrade before the database is
        // handed out.
        super(context, "app_control.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + APP_RUNNING + " (" + P_NAME
                + " TEXT PRIMARY KEY," + P_TYPE + " INTEGER);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the 1-to-2 step is handled; any other version pair leaves the database as it is.
        if (oldVersion == 1 && newVersion == 2) {
            Cursor c = null;
            try {
                // A failed query leaves c null, so the table is still dropped and recreated, just
                // with nothing to restore.
                c = db.query(APP_RUNNING, null, null, null, null, null, null);
            } catch (Exception e) {
            }
            HashMap<String, Integer> values = new HashMap<String, Integer>();
            if (c != null) {
                if (c.getCount() > 0) {
                    int pName = c.getColumnIndex(P_NAME);
                    int pType = c.getColumnIndex(P_TYPE);
                    while (c.moveToNext()) {
                        // Rows with the same name collapse in the map, the last one read winning,
                        // so reinserting cannot break the new primary key.
                        values.put(c.getString(pName), c.getInt(pType));
                    }
                }
                c.close();
            }
            db.execSQL("DROP TABLE IF EXISTS " + APP_RUNNING);
            onCreate(db);
            for (String key : values.keySet()) {
                ContentValues value = new ContentValues();
                value.put(P_NAME, key);
                value.put(P_TYPE, values.get(key));
                db.replace(APP_RUNNING, null, value);
            }
        }
    }

}
