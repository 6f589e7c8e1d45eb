/*
 * Lazily created singleton that opens trash_white.db through WhiteListDbHelper and reads every row
 * of the white table into CleanItem objects.
 */
package com.baidu.androidstore.clean.media.query;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.StoreApplication;

import java.util.ArrayList;
import java.util.List;

public class WhiteListStore {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built store to other
     * threads.
     */
    private static volatile WhiteListStore instance;

    private static final String[] WHERE_CLAUSES = {
            "pkg =? and type =?", "pkg =? and type =? and path =?"
    };

    private Context context;

    private WhiteListDbHelper helper;

    private SQLiteDatabase database;

    /**
     * Opens a writable database right away, so the first getInstance call does disk work on the
     * calling thread.
     */
    private WhiteListStore() {
        context = StoreApplication.getAppContext();
        helper = new WhiteListDbHelper(this, context);
        database = helper.getWritableDatabase();
    }

    public static WhiteListStore getInstance() {
        if (instance == null) {
            synchronized (WhiteListStore.class) {
                if (instance == null) {
                    instance = new WhiteListStore();
                }
            }
        }
        return instance;
    }

    public List<com.baidu.androidstore.clean.junk.CleanItem> loadWhiteList() {
        Cursor cursor = null;
        List<com.baidu.androidstore.clean.junk.CleanItem> result = new ArrayList<com.baidu.androidstore.clean.junk.CleanItem>();
        // Failures are swallowed, so the result holds only the rows read before any error; an
        // empty list can mean either no rows or a failed query.
        try {
            String[] columns = {
                    "type", "pkg", "name", "path", "size"
            };

            // No selection or ordering is given, so all rows are returned; the getInt and
            // getString indices below follow the order of the columns array.
            cursor = database.query("white", columns, null, null, null, null, null, null);

            if (null != cursor) {
                com.baidu.androidstore.clean.junk.CleanItem ti = null;
                while (cursor.moveToNext()) {
                    ti = new com.baidu.androidstore.clean.junk.TrashCleanItem();

                    ti.type = cursor.getInt(0);
                    ti.packageName = cursor.getString(1);
                    ti.name = cursor.getString(2);
                    ti.path = cursor.getString(3);
                    ti.size = cursor.getLong(4);

                    result.add(ti);
                }
            }
        } catch (Exception e) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }
}
