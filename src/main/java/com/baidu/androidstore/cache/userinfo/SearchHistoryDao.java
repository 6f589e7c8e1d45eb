/*
 * Keeps a search history in the search table. Each row holds a keyword, its last-used time and a
 * hit count, and column 0 is the row id that SearchKeyEntry.cost carries. saveSearch counts a
 * repeat by updating the existing row, found either by cost or by exact keyword. For a new keyword
 * it first calls trimOldest and then inserts. Writes that change at least one row notify
 * SearchTable.searchUri through the content resolver; queries report to the listener, and clearAll
 * does both. The *Async methods wrap the same work in executeSafely.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.appsearch.model.SearchKeyEntry;
import com.baidu.androidstore.database.AppCursor;
import com.baidu.androidstore.db.table.SearchTable;

import java.util.List;

public class SearchHistoryDao extends BaseDao {

    /**
     * Row count at which trimOldest deletes the oldest entry before an insert.
     */
    private static final int MAX_COUNT = 10;

    public SearchHistoryDao(Context context, DaoListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Reads columns 0 to 3 by position, so the cursor must use the SearchTable.columns projection.
     * cost receives column 0, which saveSearch and deleteById use as the row id.
     */
    public static SearchKeyEntry readSearch(Cursor cursor) {
        SearchKeyEntry key = new SearchKeyEntry();
        key.cost = cursor.getLong(0);
        key.keyword = cursor.getString(1);
        key.timeMillis = cursor.getLong(2);
        key.count = cursor.getInt(3);
        return key;
    }

    /**
     * Always true, so a keyword match is always updated.
     */
    private boolean canUpdate(Cursor cursor, SearchKeyEntry key, ContentValues values) {
        return true;
    }

    /**
     * Leaves out cost, so an update never rewrites the row id and an insert lets SQLite assign
     * one.
     */
    public static ContentValues toContentValues(SearchKeyEntry key) {
        ContentValues values = new ContentValues();
        values.put("content", key.keyword);
        values.put("timestamp", key.timeMillis);
        values.put("hit_count", key.count);
        return values;
    }

    /**
     * Notifies observers only when a row was actually removed. An unknown id changes nothing and
     * sends nothing.
     */
    private void deleteById(long id) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            if (db.delete("search", "_id=?", new String[]{
                    String.valueOf(id)
            }) > 0) {
                getContext().getContentResolver().notifyChange(SearchTable.searchUri, null);
            }
        }
    }

    /**
     * Appends to entries without clearing it first. content matches anywhere in the stored text,
     * and any % or _ inside it acts as a LIKE wildcard. A max below 1 means no limit; otherwise,
     * for example, max 5 is passed as the LIMIT string "5".
     */
    final void queryByContent(String content, List<SearchKeyEntry> entries, int max) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            AppCursor appCursor = null;

            try {
                Cursor cursor = null;
                if (max < 1) {
                    cursor = db.query("search", SearchTable.columns,
                            "content LIKE ?", new String[]{
                                    "%" + content + "%"
                            }, null,
                            null, null);
                } else {
                    cursor = db.query("search", SearchTable.columns,
                            "content LIKE ?", new String[]{
                                    "%" + content + "%"
                            }, null,
                            null, null, String.valueOf(max));
                }

                appCursor = new AppCursor(cursor);
                if (appCursor != null) {
                    while (appCursor.moveToNext()) {
                        entries.add(readSearch(appCursor));
                    }
                }
            } finally {
                if (appCursor != null) {
                    appCursor.close();
                }
            }

            // There is no catch, so an exception from the query or the loop propagates and
            // onLoaded is skipped.
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    /**
     * Changes the entry passed in. When cost is 0 or more, the entry's count and time are bumped
     * and written to that row. When cost is below 0, an exact keyword match has its stored count
     * bumped instead and key stays as it was. With no match, key's count is bumped and key is
     * inserted, so a new entry with count 0 is stored with hit_count 1.
     */
    final void saveSearch(SearchKeyEntry key) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            AppCursor appCursor = null;

            try {
                long rowId = -1;
                if (key.cost > -1) {
                    key.count++;
                    key.timeMillis = System.currentTimeMillis();
                    rowId = db.update("search", toContentValues(key), whereId(
                            key.cost, null), null);
                } else {
                    Cursor cursor =
                            db.query("search", SearchTable.columns,
                                    "content=?", new String[]{
                                            key.keyword
                                    }, null, null, null);
                    appCursor = new AppCursor(cursor);
                    if (appCursor != null && appCursor.moveToFirst()) {
                        SearchKeyEntry foundKey = readSearch(appCursor);
                        long id = foundKey.cost;
                        foundKey.count++;
                        foundKey.timeMillis = System.currentTimeMillis();

                        ContentValues values = toContentValues(foundKey);
                        if (canUpdate(appCursor, key, values)) {
                            rowId =
                                    db.update("search", values,
                                            whereId(id, null),
                                            null);
                        }
                    } else {
                        trimOldest();

                        key.count++;
                        key.timeMillis = System.currentTimeMillis();
                        rowId =
                                db.insert("search",
                                        "nullcol",
                                        toContentValues(key));
                    }
                }

                // After an update, rowId holds a count of changed rows; after an insert, it holds
                // the new row id, or -1 on failure. In both cases a value above 0 means something
                // was written.
                if (rowId > 0) {
                    getContext().getContentResolver().notifyChange(SearchTable.searchUri, null);
                }
            } finally {
                if (appCursor != null) {
                    appCursor.close();
                }
            }
        }
    }

    /**
     * Sorts all rows by timestamp and deletes the first one, the oldest, only when there are
     * exactly MAX_COUNT rows. With 10 rows, the insert that follows brings the table back to 10.
     * With 9, nothing is removed and the table reaches 10. A table already above 10 is left as it
     * is.
     */
    private void trimOldest() {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            AppCursor appCursor = null;
            try {
                Cursor cursor =
                        db.query("search", SearchTable.columns, null, null, null,
                                null,
                                "timestamp ASC");
                appCursor = new AppCursor(cursor);
                if (appCursor != null && appCursor.moveToFirst()) {
                    if (appCursor.getCount() == MAX_COUNT) {
                        db.delete("search",
                                whereId(appCursor.getLong(0), null), null);
                    }
                }
            } finally {
                if (appCursor != null) {
                    appCursor.close();
                }
            }
        }
    }

    /**
     * onChanged fires whenever the database is open, even when there was nothing to delete. The
     * URI is notified only when rows were actually removed.
     */
    final void clearAll() {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            int rowNum = db.delete("search", null, null);
            if (listener != null) {
                listener.onChanged();
            }

            if (rowNum > 0) {
                getContext().getContentResolver().notifyChange(SearchTable.searchUri, null);
            }
        }
    }

    public void deleteAsync(final long id) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                deleteById(id);
            }
        });
    }

    public void saveAsync(final SearchKeyEntry key) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                saveSearch(key);
            }
        });
    }

    public void queryAsync(final String content, final List<SearchKeyEntry> keys,
            final int max) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                queryByContent(content, keys, max);
            }
        });
    }

    public void clearAsync() {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                clearAll();
            }
        });
    }
}
