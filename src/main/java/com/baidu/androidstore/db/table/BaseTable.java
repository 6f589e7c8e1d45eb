/*
 * Root of the table classes: keeps the table name that each subclass passes and the base content
 * URI.
 */
package com.baidu.androidstore.db.table;

import android.net.Uri;

public abstract class BaseTable {
    public static final Uri contentUri = Uri.parse("content://com.baidu.androidstore.database");

    protected String tableName;

    public BaseTable(String tableName) {
        this.tableName = tableName;
    }
}
