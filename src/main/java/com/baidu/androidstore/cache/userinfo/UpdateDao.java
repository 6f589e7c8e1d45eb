/*
 * Stores pending app updates in the updates table keyed by appkey, the record's packageId, and
 * loads them into two maps split by the blocked flag. Writes either replace a whole row built by
 * toContentValues or change chosen columns through updateRow. The Async variants queue these
 * writes on the executor shared with the other DAOs. readAppInfo maps a row back by column
 * position and derives download progress from the size of the saved file. loadAll runs
 * synchronously on the caller's thread and reports through the listener.
 */
package com.baidu.androidstore.cache.userinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.appmanager.PatchInfo;
import com.baidu.androidstore.db.table.UpdatesTable;
import com.baidu.androidstore.downloads.DownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用更新信息数据访问类
 */
public class UpdateDao extends BaseDao {

    public UpdateDao(Context context) {
        super(context);
    }

    /**
     * 验证记录是否需要更新
     *
     * @param cursor 当前记录读取的游标
     * @param info   应用更新信息
     * @param values 要更新的参数
     * @return 是否需要更新
     */
    private boolean checkRecord(Cursor cursor, AppUpdateInfo info, ContentValues values) {
        // Always true, so upsert rewrites any row found for the key.
        return true;
    }

    /**
     * Writes only the columns named in values, and the other columns keep their contents. A key
     * with no row changes nothing.
     */
    final void updateRow(AppUpdateInfo info, ContentValues values) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            db.update("updates", values, "appkey=?",
                    new String[]{info.packageId});
        }
    }

    /**
     * Removes every row whose appkey equals key; an unknown key is a no-op.
     */
    private void deleteByKey(String key) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            db.delete("updates", "appkey=?",
                    new String[]{key});
        }
    }

    /**
     * Column 0 is taken as the row's id for the update. The query and the write are not in one
     * transaction. Two upsertAsync calls for the same key still cannot both insert: the single
     * worker thread runs them in turn, so the second finds the first one's row.
     */
    final void upsert(AppUpdateInfo info) {
        SQLiteDatabase db = getDatabase();
        if (!isOpen(db)) {
            return;
        }

        Cursor cursor = null;
        try {
            cursor = db.query("updates", UpdatesTable.columns, "appkey=?",
                    new String[]{info.packageId}, null, null, null);
            ContentValues values = toContentValues(info);
            if (cursor != null && cursor.moveToFirst()) {
                // 存在就更新
                final int id = cursor.getInt(0);
                if (checkRecord(cursor, info, values)) {
                    db.update("updates", values, whereId(id, null), null);
                }
            } else {
                // 不存在就插入
                db.insert("updates", "nullcol", values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Unlike upsert, never inserts; a missing appkey row stays missing.
     */
    final void updateAppInfo(AppUpdateInfo info) {
        SQLiteDatabase db = getDatabase();
        if (isOpen(db)) {
            db.update("updates", toContentValues(info), "appkey=?",
                    new String[]{info.packageId});
        }
    }

    /**
     * Reads by fixed positions that must match UpdatesTable.columns; columns 11 and 19 are not
     * read.
     */
    public AppUpdateInfo readAppInfo(Cursor cursor) {
        AppUpdateInfo info = new AppUpdateInfo();
        info.appId = cursor.getString(2);
        // A null or empty value in column 2 falls back to column 1.
        if (TextUtils.isEmpty(info.appId)) {
            info.appId = cursor.getString(1);
        }

        info.packageName = cursor.getString(3);
        info.apkMd5 = cursor.getString(4);
        info.signMd5 = cursor.getString(5);
        info.newVersionCode = cursor.getInt(6);
        info.newVersionName = cursor.getString(7);
        info.size = cursor.getLong(8);
        info.iconUrl = cursor.getString(9);
        info.uri = cursor.getString(10);
        // Stored ordinals become enum constants again. Reordering AppState or DownloadStatus
        // changes the meaning of saved rows, and an ordinal out of range throws
        // ArrayIndexOutOfBoundsException.
        info.setState(AppState.values()[cursor.getInt(12)]);
        info.stateChangeTime = cursor.getLong(13);
        info.sourceKey = cursor.getString(14);
        info.downloadId = cursor.getLong(15);
        info.fileName = cursor.getString(16);
        info.savePath = cursor.getString(17);
        info.totalBytes = cursor.getLong(18);
        info.status = DownloadStatus.values()[cursor.getInt(20)];
        info.setStatus(cursor.getInt(21));
        info.packageId = cursor.getString(22);
        info.sizeText = cursor.getString(23);
        info.installedVersionCode = cursor.getInt(24);
        info.appName = cursor.getString(25);
        info.blocked = cursor.getInt(26) != 0;
        info.sortOrder = cursor.getInt(27);
        info.pausedTime = cursor.getLong(28);
        info.apkMd5 = cursor.getString(29);
        info.upgrade = (cursor.getInt(30) != 0);
        info.ignored = (cursor.getInt(31) != 0);
        info.minSdk = cursor.getInt(32);
        info.whatsNew = cursor.getString(33);
        info.importUpdate = (cursor.getInt(34) != 0);
        info.startupTimestamp = cursor.getLong(35);
        info.cacheEvicted = (cursor.getInt(36) != 0);
        info.hidden = (cursor.getInt(37) != 0);
        info.extraFlags = cursor.getInt(38);
        info.label = cursor.getString(39);

        info.setSessionId(cursor.getString(45));
        info.setFrequent(cursor.getInt(46) != 0);
        info.setSilent(cursor.getInt(47) != 0);

        // 读取补丁文件信息
        PatchInfo patchInfo = new PatchInfo();
        patchInfo.diffDownloadUrl = cursor.getString(40);
        // Patch details are read only when column 40 holds a non-empty URL; otherwise
        // info.patchInfo is not assigned here.
        if (!TextUtils.isEmpty(patchInfo.diffDownloadUrl)) {
            patchInfo.diffMd5 = cursor.getString(41);
            patchInfo.diffSize = cursor.getLong(42);
            patchInfo.reduceSize = cursor.getLong(43);
            patchInfo.ready = cursor.getInt(44) != 0;
            info.patchInfo = patchInfo;
        }

        // 通过保存路径即时读取本地文件大小，当做当前完成的字节大小，用于计算下载百分比
        try {
            if (info.savePath != null) {
                // File.length returns 0 for a missing file, so a deleted download shows as 0 bytes
                // done.
                info.currentBytes = new File(info.savePath).length();
                if (info.totalBytes != 0) {
                    // For example, 30,000,000 of 120,000,000 bytes gives 30,000,000 * 100 /
                    // 120,000,000 = 25. A file larger than totalBytes gives more than 100. The
                    // zero check avoids dividing by zero and leaves progress unchanged.
                    info.progress = (int) (info.currentBytes * 100L / info.totalBytes);
                }
            } else {
                info.currentBytes = 0;
                info.progress = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }


    /**
     * 插入或者更新应用记录
     *
     * @param info
     */
    public void upsertAsync(final AppUpdateInfo info) {
        executeSafely(new Runnable() {
            @Override
            public void run() {
                upsert(info);
            }
        });
    }

    /**
     * 更新应用更新记录
     *
     * @param info   应用更新信息
     * @param values 要更新的参数
     */
    public void updateRowAsync(final AppUpdateInfo info, final ContentValues values) {
        // The same values object is captured, so changes made to it before the task runs change
        // what is written.
        executeSafely(new Runnable() {
            @Override
            public void run() {
                updateRow(info, values);
            }
        });
    }


    /**
     * 删除应用记录
     *
     * @param key
     */
    public void deleteAsync(final String key) {
        // Queued like the other writes, so a delete issued after upsertAsync for the same key runs
        // after that upsert.
        executeSafely(new Runnable() {
            @Override
            public void run() {
                deleteByKey(key);
            }
        });
    }

    /**
     * 全量加载更新记录
     *
     * @param updated 可用更新记录
     * @param ignored 屏蔽的更新记录
     */
    public void loadAll(final ConcurrentHashMap<String, AppUpdateInfo> updated,
                        final ConcurrentHashMap<String, AppUpdateInfo> ignored) {
        // SafeTask is run directly, not through the executor, so the load happens on the caller's
        // thread with the same SQLite error filtering. A swallowed error returns normally with no
        // onLoaded call.
        new SafeTask() {
            @Override
            public void runTask() {
                SQLiteDatabase db = getDatabase();
                if (isOpen(db)) {
                    // The list is filled before either map, so a read failure leaves both maps
                    // untouched.
                    ArrayList<AppUpdateInfo> list = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        cursor = db.query("updates", UpdatesTable.columns, null, null, null, null, null);
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                list.add(readAppInfo(cursor));
                            }
                        }
                        for (AppUpdateInfo info : list) {
                            // Existing entries are replaced but never removed. A record whose
                            // blocked flag changed since an earlier load can therefore sit in both
                            // maps.
                            if (info.isBlocked()) {
                                ignored.put(info.getPackageIdKey(), info);
                            } else {
                                updated.put(info.getPackageIdKey(), info);
                            }
                        }

                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    if (listener != null) {
                        listener.onLoaded();
                    }
                }
            }
        }.run();
    }

    /**
     * Rewrites the whole row for packageId on the worker thread and, through updateAppInfo, never
     * creates one.
     */
    public void updateAsync(final AppUpdateInfo info) {

        executeSafely(new Runnable() {
            @Override
            public void run() {
                updateAppInfo(info);
            }
        });
    }

    /**
     * Builds a full row without _id; patch columns other than the URL are added only when a patch
     * exists.
     */
    public ContentValues toContentValues(AppUpdateInfo info) {

        ContentValues values = new ContentValues();
        values.put("packageid", info.appId);
        values.put("packagename", info.packageName);
        values.put("signmd5", info.apkMd5);
        values.put("sname", info.signMd5);
        values.put("versioncode", info.newVersionCode);
        values.put("versionname", info.newVersionName);
        values.put("size", info.size);
        values.put("iconuri", info.iconUrl);
        values.put("downloaduri", info.uri);
        values.put("progress", info.progress);
        // 安装中的状态按更新状态保存
        int state = info.getState().ordinal();
        // Every state other than INSTALLING is stored as its own ordinal, which readAppInfo turns
        // back into a constant.
        values.put("appstate", info.getState() == AppState.INSTALLING ? AppState.UPDATETO
                .ordinal() : state);
        values.put("finishtimestamp", info.getStateChangeTime());
        values.put("sourcekey", info.sourceKey);
        values.put("downloadid", info.downloadId);
        values.put("filename", info.fileName);
        values.put("filepath", info.savePath);
        values.put("totalsize", info.totalBytes);
        values.put("currentsize", info.currentBytes);
        values.put("status", info.status.ordinal());
        values.put("downloadstatus", info.getLocalStatusCode());

        values.put("appkey", info.packageId);
        values.put("sizetext", info.sizeText);
        values.put("localversioncode", info.installedVersionCode);
        values.put("localversionname", info.appName);
        values.put("isignored", info.blocked);
        values.put("ignoredversioncode", info.sortOrder);
        values.put("lastinstalltime", info.pausedTime);
        values.put("apkmd5", info.apkMd5);
        values.put("ispackagebroken", info.upgrade ? 1 : 0);
        values.put("signconflict", info.ignored ? 1 : 0);
        values.put("minsdk", info.minSdk);
        values.put("whatsnews", info.whatsNew);
        values.put("importantupdate", info.importUpdate ? 1 : 0);
        values.put("startuptimestamp", info.startupTimestamp);
        values.put("iscacheevicted", info.cacheEvicted ? 1 : 0);
        values.put("isdownloadlaterbywifi", info.hidden ? 1 : 0);
        values.put("sessionseqcode", info.extraFlags);
        values.put("sessionid", info.label);
        values.put("downloadsource", info.getSessionId());
        values.put("appistop", info.isFrequent() ? 1 : 0);
        values.put("launchafterinstalled", info.isSilent() ? 1 : 0);
        PatchInfo patchInfo = info.getPatchInfo();
        if (patchInfo != null) {
            values.put("patchdownloadurl", patchInfo.diffDownloadUrl);
            values.put("patchmd5", patchInfo.diffMd5);
            values.put("patchsize", patchInfo.diffSize);
            values.put("patchsavesize", patchInfo.reduceSize);
            values.put("ispacthdiscarded", patchInfo.ready ? 1 : 0);
        } else {
            // Only the URL is blanked. On an update, the other patch columns keep their old values
            // because they are absent from values.
            values.put("patchdownloadurl", "");
        }

        return values;
    }

}
