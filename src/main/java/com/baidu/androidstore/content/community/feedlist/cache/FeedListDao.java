/*
 * Caches one feed-list page per key pair in the feedlist SQLite table. The key is the list's total
 * count, stored in the fid column, together with its has-more flag, stored as 0 or 1 in the
 * essence column. saveFeedList looks up a row by that pair and then updates it or inserts a new
 * one. loadFeedList runs the same lookup, copies the first matching row back into the caller's
 * FeedListInfo, then signals the inherited listener. The async variants wrap the synchronous
 * methods in Runnables passed to the base class's executeSafely, so the caller's object is read or
 * filled inside that Runnable.
 */
package com.baidu.androidstore.content.community.feedlist.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.content.community.data.FeedListInfo;
import com.baidu.androidstore.content.community.feedlist.schema.FeedListSchema;
import com.baidu.androidstore.database.AppCursor;
import com.baidu.androidstore.cache.userinfo.BaseDao;
import com.baidu.androidstore.utils.Logger;

public class FeedListDao extends BaseDao {

    private static final String TAG = FeedListDao.class.getSimpleName();
    /**
     * Off switch for all logging and the nanoTime measurement in this class; while false, none of
     * the Logger calls here run.
     */
    private static final Boolean DEBUG = false;

    public FeedListDao(Context context) {
        super(context);
    }

    /**
     * Fills feedList from the cursor's current row, or a new FeedListInfo when null is passed,
     * using positions from FeedListSchema.COLUMNS: 1 firsttid, 2 lasttid, 3 data, 4 fid (read back
     * as total count), 5 essence (1 means has-more true, any other value false). Reordering
     * COLUMNS breaks these indices.
     */
    private FeedListInfo readFeedListInfo(Cursor cur, FeedListInfo feedList) {
        if (null == feedList) {
            feedList = new FeedListInfo();
        }
        feedList.setTotalCount(cur.getInt(4));
        feedList.setFirstTid(cur.getInt(1));
        feedList.setLastTid(cur.getInt(2));
        feedList.setHasMore(cur.getInt(5) == 1 ? true : false);
        feedList.parseFeeds(cur.getString(3));
        return feedList;
    }

    /**
     * Upsert by the (fid, essence) pair. For example, total count 42 with has-more true gives
     * selection args "42" and "1". If a row matches, the row whose _id is in column 0 of the first
     * match is updated with all five values; otherwise a new row is inserted. Does nothing when
     * the database is not open, and runs on the caller's thread.
     */
    final void saveFeedList(FeedListInfo feedList) {
        if (DEBUG) {
            Logger.log(TAG, "save FeedListInfo : " + feedList.getTotalCount());
        }
        final SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            AppCursor cursor = null;
            try {
                String selection = FeedListSchema.Columns.FID + "=? " + "and " + FeedListSchema.Columns.ESSENCE + "=?";
                String[] selectionArgs = new String[2];
                selectionArgs[0] = String.valueOf(feedList.getTotalCount());
                selectionArgs[1] = String.valueOf(feedList.isHasMore() ? 1 : 0);
                cursor = new AppCursor(db.query(FeedListSchema.TABLE_NAME, FeedListSchema.COLUMNS,
                        selection, selectionArgs, null, null, null));
                // Built before the branch because update and insert write the same set of values.
                ContentValues values = toContentValues(feedList);
                if (null != cursor && cursor.moveToFirst()) {
                    db.update(FeedListSchema.TABLE_NAME, values, whereId(cursor.getLong(0), null), null);
                } else {
                    // SQLite only uses the nullColumnHack when values is empty, and
                    // toContentValues always puts five entries.
                    db.insert(FeedListSchema.TABLE_NAME, "nullcol", values);
                }
            } finally {
                // Closed in finally so the cursor is released even if query, update or insert
                // throws.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Maps a FeedListInfo to one row. _id is left out so SQLite assigns it on insert and an update
     * keeps the existing one. The feeds are written as the text from toJsonArrayString(true),
     * which readFeedListInfo later hands to parseFeeds.
     */
    private ContentValues toContentValues(FeedListInfo feedList) {
        final ContentValues value = new ContentValues();
        value.put(FeedListSchema.Columns.FID, feedList.getTotalCount());
        value.put(FeedListSchema.Columns.FISRT_TID, feedList.getFirstTid());
        value.put(FeedListSchema.Columns.LAST_TID, feedList.getLastTid());
        value.put(FeedListSchema.Columns.ESSENCE, feedList.isHasMore() ? 1 : 0);
        value.put(FeedListSchema.Columns.DATA, feedList.toJsonArrayString(true));
        return value;
    }

    public void asyncSave(final FeedListInfo feedList) {
        if (DEBUG) {
            Logger.log(TAG, "asyncSave FeedListInfo ");
        }
        executeSafely(new Runnable() {

            @Override
            public void run() {
                saveFeedList(feedList);
            }
        });
    }

    /**
     * Removes every row matching fid and the essence flag written as 0 or 1; a no-op when the
     * database is not open.
     */
    public void deleteFeedList(String fid, boolean essence) {
        if (DEBUG) {
            Logger.log(TAG, "delete " + fid);
        }

        final SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            db.delete(FeedListSchema.TABLE_NAME, FeedListSchema.Columns.FID + "=? and "
                    + FeedListSchema.Columns.ESSENCE + "=?",
                    new String[] { fid, String.valueOf(essence ? 1 : 0) });
        }
    }

    /**
     * Reads the row keyed by feedList's total count and has-more flag and overwrites feedList's
     * fields in place; when nothing matches, feedList is left unchanged. The listener is told
     * after the cursor is closed, whether or not a row was found, but not when the database is not
     * open.
     */
    public void loadFeedList(FeedListInfo feedList) {
        long startTime = 0;
        if (DEBUG) {
            Logger.log(TAG, "load");
            startTime = System.nanoTime();
        }
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            AppCursor cursor = null;
            try {
                String selection = FeedListSchema.Columns.FID + "=? " + "and " + FeedListSchema.Columns.ESSENCE + "=?";
                String[] selectionArgs = new String[2];
                selectionArgs[0] = String.valueOf(feedList.getTotalCount());
                selectionArgs[1] = String.valueOf(feedList.isHasMore() ? 1 : 0);
                cursor = new AppCursor(db.query(FeedListSchema.TABLE_NAME, FeedListSchema.COLUMNS,
                        selection, selectionArgs, null, null, null));
                // If several rows share the key, only the first one the query returns is used.
                if (null != cursor && cursor.moveToFirst()) {
                    readFeedListInfo(cursor, feedList);
                }
            } finally {
                if (DEBUG) {
                    Logger.log(TAG, "load all the records, count " + (cursor != null ? cursor.getCount() : -1) + " take nano " + (System.nanoTime() - startTime));
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
            if (null != listener) {
                listener.onLoaded();
            }
        }
    }

    /**
     * Deferred form of deleteFeedList; fid and essence are final so the Runnable can capture them.
     */
    public void asyncDelete(final String fid, final boolean essence) {
        if (DEBUG) {
            Logger.log(TAG, "asyncDelete " + fid);
        }
        executeSafely(new Runnable() {

            @Override
            public void run() {
                deleteFeedList(fid, essence);
            }
        });
    }

    /**
     * Deferred form of loadFeedList; there is no return value, so completion is seen only through
     * the listener.
     */
    public void asyncLoad(final FeedListInfo feedList) {
        if (DEBUG) {
            Logger.log(TAG, "asyncLoad");
        }
        executeSafely(new Runnable() {

            @Override
            public void run() {
                loadFeedList(feedList);
            }
        });
    }

}
