/*
 * Persists per-app usage records in the appuseinfo table and loads them back into a
 * caller-supplied map keyed by package name. The Async methods queue upsert, updateSafely or
 * loadAll on the single worker thread that every BaseDao shares, so queued writes run one at a
 * time in submission order. toContentValues and readAppUse convert between a record and a row, and
 * a finished load is reported through the listener held by the base class.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.database.AppCursor;
import com.baidu.androidstore.db.table.AppUseInfoTable;
import com.baidu.androidstore.statistics.appuse.AppUseRecord;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用使用信息缓存数据访问类
 */
public class AppUseDao extends BaseDao {

    public AppUseDao(Context context) {
        super(context);
    }

    /**
     * 验证记录是否需要更新
     *
     * @param cursor 当前记录读取的游标
     * @param record 应用使用信息
     * @param values 要更新的参数
     * @return 是否需要更新
     */
    private boolean checkRecord(Cursor cursor, AppUseRecord record, ContentValues values) {
        // Returns true for every input, so upsert rewrites any row it finds.
        return true;
    }

    /**
     * The lookup and the write are separate statements with no transaction around them. Calls made
     * through saveAsync still cannot interleave, because the shared executor runs one task at a
     * time.
     */
    final void upsert(AppUseRecord record) {
        SQLiteDatabase db = getDatabase();
        if (!isOpen(db)) {
            return;
        }

        AppCursor appCursor = null;
        try {
            Cursor cursor = db.query("appuseinfo", AppUseInfoTable.columns,
                    "packagename=?",
                    new String[] {record.packageName}, null, null, null);

            appCursor = new AppCursor(cursor);
            ContentValues values = toContentValues(record);
            if (appCursor != null && appCursor.moveToFirst()) {
                // 存在就更新
                final long id = appCursor.getLong(0);
                if (checkRecord(appCursor, record, values)) {
                    db.update("appuseinfo", values, whereId(id, null), null);
                }
            } else {
                // 不存在就插入
                db.insert("appuseinfo", "nullcol", values);
            }
        } finally {
            if (appCursor != null) {
                appCursor.close();
            }
        }
    }

    /**
     * Changes only an existing row with this package name and never inserts one. CONFLICT_ROLLBACK
     * rolls back a constraint conflict instead of applying it. Any exception is logged and
     * swallowed here, so it never reaches SafeTask.
     */
    final void updateSafely(AppUseRecord record) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            ContentValues values = toContentValues(record);
            try {
                db.updateWithOnConflict("appuseinfo", values,
                    "packagename=?",
                    new String[] {record.packageName}, SQLiteDatabase.CONFLICT_ROLLBACK);
            } catch (Exception e) {
                // Appending "" turns a null message into the text "null" for the log call.
                Logger.log(e.getMessage() + "");
            }
        }
    }

    /**
     * Reads by position and skips column 0, so indexes 1 to 10 must stay in step with the order of
     * AppUseInfoTable.columns. Both history strings are parsed before the score is recomputed.
     */
    public AppUseRecord readAppUse(Cursor cursor) {
        AppUseRecord record = new AppUseRecord();
        // 忽略第0列主键
        record.appName = cursor.getString(1);
        record.packageName = cursor.getString(2);
        record.versionName = cursor.getString(3);
        record.versionCode = cursor.getInt(4);
        record.lastInstalledTime = cursor.getLong(5);
        record.lastLaunchedTime = cursor.getLong(6);
        record.totalLaunchedTimes = cursor.getInt(7);
        record.totalUsedDuration = cursor.getInt(8);
        record.parseLaunchHistory(cursor.getString(9));
        record.parseUsedHistory(cursor.getString(10));
        // 从数据库取出后重新计算一下总分
        record.computeScore();
        return record;
    }

    /**
     * 插入或者更新应用使用记录
     *
     * @param record 待保存的数据记录
     */
    public void saveAsync(final AppUseRecord record) {
        // Queues upsert behind any earlier task; SafeTask drops SQLite disk I/O and full-database
        // errors there.
        executeSafely(new Runnable() {
            @Override
            public void run() {
                upsert(record);
            }
        });
    }

    /**
     * 全量加载应用使用记录
     *
     * @param records 应用使用记录
     */
    public void loadAll(ConcurrentHashMap<String, AppUseRecord> records) {
        // Runs on the caller's thread. It is not wrapped in SafeTask here, so SQLite errors reach
        // the caller; loadAllAsync goes through executeSafely, which does wrap it.
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            // Rows are collected before the map is touched, so a failure while reading leaves the
            // map unchanged and skips onLoaded.
            ArrayList<AppUseRecord> list = new ArrayList<>();
            AppCursor appCursor = null;
            try {
                Cursor cursor = db.query("appuseinfo", AppUseInfoTable.columns,
                    null, null, null, null, null);
                appCursor = new AppCursor(cursor);
                if (appCursor != null) {
                    while (appCursor.moveToNext()) {
                        list.add(readAppUse(appCursor));
                    }
                }
                for (AppUseRecord record : list) {
                    // Entries are added or replaced, never removed, so keys with no row stay in
                    // the map. ConcurrentHashMap rejects a null key, so a row with a null package
                    // name throws NullPointerException here.
                    records.put(record.packageName, record);
                }
            } finally {
                if (appCursor != null) {
                    appCursor.close();
                }
            }

            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    /**
     * 更新应用使用记录
     *
     * @param record 待保存的数据记录
     */
    public void updateAsync(final AppUseRecord record) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                updateSafely(record);
            }
        });
    }

    /**
     * 全量加载应用使用记录
     *
     * @param records 已保存的应用使用记录
     */
    public void loadAllAsync(final ConcurrentHashMap<String, AppUseRecord> records) {
        // Same body as loadAll, but onLoaded then fires on the worker thread, not on the caller's.
        executeSafely(new Runnable() {
            @Override
            public void run() {
                loadAll(records);
            }
        });
    }

    /**
     * Leaves out _id, so an insert gets a fresh key and an update keeps the old one. All ten data
     * columns are always written.
     */
    public ContentValues toContentValues(AppUseRecord record) {
        ContentValues values = new ContentValues();
        values.put("appname", record.appName);
        values.put("packagename", record.packageName);
        values.put("versionname", record.versionName);
        values.put("versioncode", record.versionCode);
        values.put("lastinstalltime", record.lastInstalledTime);
        values.put("lastlaunchtime", record.lastLaunchedTime);
        values.put("totallaunched", record.totalLaunchedTimes);
        values.put("totalduration", record.totalUsedDuration);
        values.put("launchedrecord", record.serializeLaunchHistory());
        values.put("durationrecord", record.serializeUsedHistory());
        return values;
    }

}
