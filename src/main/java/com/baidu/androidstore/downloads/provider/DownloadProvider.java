/*
 * Stores download rows in one SQLite table reached through two URI paths, my_downloads and
 * all_downloads, which match the same rows, each with an optional numeric id. Query, update and
 * delete pass the URI through whereWithId, which adds an _id condition for item URIs. Update and
 * delete collect the affected ids before writing, pass each to DownloadDispatcher.cancel when rows
 * changed, and notify ALT_CONTENT_URI, which DownloadService observes with descendants, so any
 * change schedules a pass over the rows.
 */
package com.baidu.androidstore.downloads.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.androidstore.downloads.DownloadDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads table ("downloads.db"). Inserts are pending rows for DownloadService; every
 * change of a row's status, control or deleted flag is told to DownloadDispatcher's listeners, and
 * every change is announced on the row's URI so the service looks at the rows again.
 */
public class DownloadProvider extends ContentProvider {

    private static final String TABLE = "downloads";
    private static final int MY_DOWNLOADS = 1;
    private static final int MY_DOWNLOADS_ID = 2;
    private static final int ALL_DOWNLOADS = 3;
    private static final int ALL_DOWNLOADS_ID = 4;
    /**
     * Match codes 1 to 4 below; a URI matching none gets NO_MATCH, which getType, whereWithId and
     * insert turn into IllegalArgumentException, and the # segment only matches digits, so
     * all_downloads/abc is unknown.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(DownloadContract.AUTHORITY, "my_downloads", MY_DOWNLOADS);
        MATCHER.addURI(DownloadContract.AUTHORITY, "my_downloads/#", MY_DOWNLOADS_ID);
        MATCHER.addURI(DownloadContract.AUTHORITY, "all_downloads", ALL_DOWNLOADS);
        MATCHER.addURI(DownloadContract.AUTHORITY, "all_downloads/#", ALL_DOWNLOADS_ID);
    }

    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1; raising it runs onUpgrade, which drops the table with every download row
            // in it and recreates it empty.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column defaults describe a pending row: status 190, control 0, deleted 0,
            // total_bytes -1 for an unknown size; DownloadInfo.readFrom reads these columns by
            // name and throws if one is missing.
            db.execSQL("CREATE TABLE " + TABLE + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "uri TEXT, hint TEXT, _data TEXT, mimetype TEXT,"
                    + "destination INTEGER DEFAULT 0, visibility INTEGER DEFAULT 1,"
                    + "control INTEGER DEFAULT 0, status INTEGER DEFAULT 190,"
                    + "numfailed INTEGER DEFAULT 0, lastmod BIGINT,"
                    + "notificationpackage TEXT, total_bytes INTEGER DEFAULT -1,"
                    + "current_bytes INTEGER DEFAULT 0, etag TEXT, title TEXT, description TEXT,"
                    + "deleted BOOLEAN NOT NULL DEFAULT 0, mediaprovider_uri TEXT,"
                    + "allowed_network_types INTEGER DEFAULT -1, no_integrity BOOLEAN DEFAULT 0,"
                    + "sourcekey TEXT, hostaddress TEXT, errorMsg TEXT, referer TEXT,"
                    + "wait_network_timeout INTEGER DEFAULT 0, silent INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == MY_DOWNLOADS || match == ALL_DOWNLOADS) {
            return "vnd.android.cursor.dir/download";
        } else if (match == MY_DOWNLOADS_ID || match == ALL_DOWNLOADS_ID) {
            return "vnd.android.cursor.item/download";
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    /**
     * Adds the id of an item URI to the caller's selection, e.g. all_downloads/5 with "status=190"
     * gives "(status=190) AND _id = 5"; the brackets keep an OR in the selection from escaping the
     * id test. Collection URIs return the selection unchanged, possibly null, which matches all
     * rows.
     */
    private String whereWithId(Uri uri, String selection) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (match == MY_DOWNLOADS_ID || match == ALL_DOWNLOADS_ID) {
            String byId = "_id = " + ContentUris.parseId(uri);
            return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != MY_DOWNLOADS && match != ALL_DOWNLOADS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Copied so the caller's values are left alone; status, control, deleted and lastmod are
        // overwritten so each new row starts pending, unpaused and not deleted, whatever the
        // caller passed.
        ContentValues row = new ContentValues(values);
        row.put("status", 190);
        row.put("control", 0);
        row.put("deleted", 0);
        row.put("lastmod", System.currentTimeMillis());
        long id = helper.getWritableDatabase().insert(TABLE, null, row);
        // SQLiteDatabase.insert returns -1 on failure; null then tells the caller no row was made,
        // and no notification is sent.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(DownloadContract.ALT_CONTENT_URI, null);
        // The returned URI uses the my_downloads path while the notification uses all_downloads;
        // both paths resolve to the same row.
        return ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase().query(TABLE, projection, whereWithId(uri, selection),
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String where = whereWithId(uri, selection);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Only writes to status, control or deleted count as state changes; other updates, such as
        // byte counts, skip the id lookup and the dispatcher calls.
        boolean stateChange = values.containsKey("status") || values.containsKey("control")
                || values.containsKey("deleted");
        // Ids are read before the update because it may change the columns the selection tests,
        // after which the same where would match other rows or none.
        List<Long> ids = stateChange ? queryIds(db, where, selectionArgs) : null;
        int count = db.update(TABLE, values, where, selectionArgs);
        // When no row matched, nothing is cancelled or announced.
        if (count > 0) {
            if (ids != null) {
                DownloadDispatcher dispatcher = DownloadDispatcher.getInstance(getContext());
                for (long id : ids) {
                    dispatcher.cancel(id);
                }
            }
            // DownloadService's observer watches this URI with descendants, so it schedules a
            // single pass however many rows changed.
            getContext().getContentResolver().notifyChange(DownloadContract.ALT_CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = whereWithId(uri, selection);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Read before deleting, since the rows cannot be found afterwards.
        List<Long> ids = queryIds(db, where, selectionArgs);
        int count = db.delete(TABLE, where, selectionArgs);
        if (count > 0) {
            DownloadDispatcher dispatcher = DownloadDispatcher.getInstance(getContext());
            for (long id : ids) {
                dispatcher.cancel(id);
            }
            getContext().getContentResolver().notifyChange(DownloadContract.ALT_CONTENT_URI, null);
        }
        return count;
    }

    /**
     * The ids matching the same where and arguments the write will use; an empty list when none
     * match.
     */
    private static List<Long> queryIds(SQLiteDatabase db, String where, String[] args) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(TABLE, new String[] {"_id"}, where, args, null, null, null);
        try {
            while (c.moveToNext()) {
                ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Drops the download's row; the downloaded file stays where it is.
     */
    public static void removeDownload(Context context, long downloadId) {
        // Ids below zero never name a row, so no delete is issued.
        if (downloadId < 0) {
            return;
        }
        context.getContentResolver().delete(
                ContentUris.withAppendedId(DownloadContract.ALT_CONTENT_URI, downloadId), null, null);
    }
}
