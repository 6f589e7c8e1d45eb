/*
 * Creates and versions the trash_white.db SQLite database, which holds one table, white, with an
 * autoincrement id plus name, path, pkg, type and size columns.
 */
package com.baidu.androidstore.clean.media.query;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class WhiteListDbHelper extends SQLiteOpenHelper {
    final WhiteListStore owner;

    public WhiteListDbHelper(WhiteListStore instance, Context context) {
        // Schema version 4; raising this number triggers onUpgrade on the next open.
        super(context, "trash_white.db", null, 4);
        owner = instance;
    }

    private void createTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder(
                "create table if not exists white ( _id INTEGER PRIMARY KEY AUTOINCREMENT");

        sb.append(", ").append("name").append(" TEXT ");
        sb.append(", ").append("path").append(" TEXT");
        sb.append(", ").append("pkg").append(" TEXT");
        sb.append(", ").append("type").append(" INTEGER");
        sb.append(", ").append("size").append(" INTEGER");

        sb.append(" )");
        db.execSQL(sb.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades do not migrate data: the white table and every row in it are dropped, then
        // recreated empty.
        db.execSQL("drop table white");
        onCreate(db);
    }

}
