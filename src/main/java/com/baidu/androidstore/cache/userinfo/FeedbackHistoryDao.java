/*
 * Stores FeedbackInfo objects in the feedbackhistory table, one column per field, and finds rows
 * by tid. Writes go through toContentValues and reads go through readFeedback. readFeedback reads
 * by position, so both queries here pass FeedbackHistoryTable.columns as the projection.
 * saveFeedback looks for an existing tid row and then either updates or inserts, updateFeedback
 * only updates, and the delete methods remove every row with a given tid. queryFeedbacks replaces
 * the contents of a list the caller owns and then fires listener.onLoaded, which is how an async
 * query signals that it has finished.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.database.AppCursor;
import com.baidu.androidstore.db.table.FeedbackHistoryTable;
import com.baidu.androidstore.feedback.model.FeedbackInfo;

import java.util.List;

/**
 * DAO for the "feedbackhistory" table. Rows are looked up by the "tid" column, which holds the
 * feedback's userId. The plain methods run on the caller's thread; the *Async variants hand the
 * same work to executeSafely.
 */
public class FeedbackHistoryDao extends BaseDao {

    /**
     * Builds a DAO with no listener, so queryFeedbacks notifies no one.
     */
    public FeedbackHistoryDao(Context context) {
        this(context, null);
    }

    public FeedbackHistoryDao(Context context, DaoListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Returns null for a null input. Booleans are stored as 1 or 0, and the timestamp field is not
     * written. The pairing of fields to columns is fixed here, so readFeedback must read each
     * column back into the same field.
     */
    public static ContentValues toContentValues(FeedbackInfo fInfo) {
        ContentValues values = null;
        if (fInfo != null) {
            values = new ContentValues();
            values.put("tid", fInfo.userId);
            values.put("content", fInfo.title);
            values.put("dateline", fInfo.content);
            values.put("closed", fInfo.hasImage ? 1 : 0);
            values.put("userdel", fInfo.hasAttachment ? 1 : 0);
            values.put("lastmodify_time", fInfo.sendTime);
            values.put("contact", fInfo.contact);
            values.put("new", fInfo.isRead ? 1 : 0);
            values.put("category", fInfo.reply);
            values.put("send_flag", fInfo.replyTime);
        }
        return values;
    }

    /**
     * Reads the current row by index, not by name, so positions 0 to 10 must follow
     * FeedbackHistoryTable.columns. Any flag value other than 1 reads as false. Returns null only
     * when the cursor is null, and never moves the cursor.
     */
    public static FeedbackInfo readFeedback(Cursor cursor) {
        FeedbackInfo fInfo = null;
        if (cursor != null) {
            fInfo = new FeedbackInfo();
            fInfo.timestamp = cursor.getLong(0);
            fInfo.title = cursor.getString(2);
            fInfo.content = cursor.getString(3);
            fInfo.userId = cursor.getString(1);
            fInfo.hasImage = cursor.getInt(4) == 1;
            fInfo.hasAttachment = cursor.getInt(5) == 1;
            fInfo.sendTime = cursor.getLong(6);
            fInfo.contact = cursor.getString(7);
            fInfo.isRead = cursor.getInt(8) == 1;
            fInfo.reply = cursor.getString(9);
            fInfo.replyTime = cursor.getString(10);
        }
        return fInfo;
    }

    /**
     * Always returns true, so saveFeedback updates whenever a row with the same tid exists.
     */
    private boolean canUpdate(AppCursor appCursor, FeedbackInfo info, ContentValues values) {
        return true;
    }

    /**
     * Upserts by tid and ignores a null info. The lookup only decides between update and insert.
     * When rows exist, the update rewrites every row with that tid, not just the first one.
     */
    public void saveFeedback(FeedbackInfo fInfo) {
        if (fInfo != null) {
            SQLiteDatabase db = getDatabase();
            if (isOpen(db)) {
                AppCursor appCursor = null;
                try {
                    Cursor cursor =
                            db.query("feedbackhistory", FeedbackHistoryTable.columns,
                                    "tid=?", new String[]{
                                            fInfo.userId
                                    }, null, null, null);
                    appCursor = new AppCursor(cursor);
                    ContentValues values = toContentValues(fInfo);

                    if (appCursor != null && appCursor.moveToFirst()) {
                        if (canUpdate(appCursor, fInfo, values)) {
                            db.update("feedbackhistory", values,
                                    "tid=?", new String[]{
                                            fInfo.userId
                                    });
                        }
                    } else {
                        // nullcol is passed as the null-column hack. The values are never empty
                        // here, because toContentValues always puts all ten keys.
                        db.insert("feedbackhistory",
                                "nullcol", values);
                    }
                } finally {
                    // Closing in finally releases the cursor even if the update or insert throws.
                    // The exception still propagates to the caller.
                    if (appCursor != null) {
                        appCursor.close();
                    }
                }
            }
        }
    }

    /**
     * Removes every row whose tid equals the argument, on the caller's thread, with no listener
     * callback.
     */
    public void deleteByTid(String tid) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            db.delete("feedbackhistory", "tid=?",
                    new String[]{
                            tid
                    });
        }
    }

    /**
     * Fills feedbacks with all rows when userId is null, and otherwise with only the rows for that
     * tid.
     */
    public void queryFeedbacks(String userId, List<FeedbackInfo> feedbacks) {
        AppCursor appCursor = null;
        Cursor cursor = null;
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            // Drops existing entries first, so the list holds only this query's rows.
            if (feedbacks != null && feedbacks.size() > 0) {
                feedbacks.clear();
            }

            try {
                if (userId == null) {
                    cursor = db.query("feedbackhistory", FeedbackHistoryTable.columns,
                            null, null, null, null, null);
                } else {
                    cursor = db.query("feedbackhistory", FeedbackHistoryTable.columns,
                            "tid=?", new String[]{
                                    userId
                            }, null, null, null);
                }
                appCursor = new AppCursor(cursor);
                if (appCursor != null) {
                    // If feedbacks is null and any row matches, the add throws inside the try, the
                    // catch below takes it, and onLoaded still runs. Rows added before a failure
                    // stay in the list.
                    while (appCursor.moveToNext()) {
                        feedbacks.add(readFeedback(appCursor));
                    }
                }
            } catch (Exception e) {
                // query failures are ignored; the listener is still notified
            } finally {
                if (appCursor != null) {
                    appCursor.close();
                }
            }

            // Reached only when the database was open. If it was not open, the list is left as it
            // was and no callback comes.
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    public void saveAsync(final FeedbackInfo info) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                saveFeedback(info);
            }
        });
    }

    public void deleteAsync(final String tid) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                deleteByTid(tid);
            }
        });
    }

    /**
     * The list is filled inside the Runnable, so the caller should read it after onLoaded, not
     * when this method returns.
     */
    public void queryAsync(final String userId, final List<FeedbackInfo> feedbacks) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                queryFeedbacks(userId, feedbacks);
            }
        });
    }

    /**
     * Unlike saveFeedback, this never inserts. If no row has info.userId as its tid, zero rows
     * change.
     */
    public void updateFeedback(FeedbackInfo info) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            db.update("feedbackhistory", toContentValues(info),
                    "tid=?", new String[]{
                            info.userId
                    });
        }
    }

    public void updateAsync(final FeedbackInfo info) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                updateFeedback(info);
            }
        });
    }

    /**
     * 删除一条反馈
     */
    public void deleteFeedback(FeedbackInfo info) {
        // Goes through deleteAsync, so the delete is queued rather than finished before return,
        // and it removes every row with this userId as tid. A null info does nothing.
        if (null != info) {
            deleteAsync(info.userId);
        }

    }
}
