/*
 * Lets AppDatabase supply table creation and dropping to its database helper.
 */
package com.baidu.androidstore.database;

import android.database.sqlite.SQLiteDatabase;

public interface SchemaCallback {

    void createTables(SQLiteDatabase db);

    void dropTables(SQLiteDatabase db);
}
