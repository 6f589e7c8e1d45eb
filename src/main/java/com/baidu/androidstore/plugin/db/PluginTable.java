/*
 * Maps PluginFileInfo records to rows of tbPlugin and back. Every operation fetches the shared
 * PluginDatabaseHelper. save, update and remove catch any exception, log it and return without
 * telling the caller; getAllPlugins returns null instead. Each row carries a plugin's name, type,
 * version, file path and MD5 plus a branch and language, and reads are filtered by branch.
 */
package com.baidu.androidstore.plugin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.androidstore.plugin.PluginFileInfo;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PluginTable {
    private static final String TAG = "PluginTable";
    public static final String TABLE_NAME = "tbPlugin";
    public static final String ID = "_id";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String MD5 = "md5";
    public static final String VERSION = "version";
    public static final String SDK_VER = "sdk_ver";
    public static final String STATUS = "status";
    public static final String PATH = "path";
    public static final String BRANCH = "branch";
    public static final String LANG = "lang";
    public static final String IN_USE = "in_use";

    /**
     * Called from PluginDatabaseHelper.onCreate, and IF NOT EXISTS makes a repeated run harmless.
     * Only sdk_ver may be null, so an info with a null name, branch, lang, path or md5 cannot be
     * inserted.
     */
    public static void onCreate(SQLiteDatabase db) {
        final StringBuffer builder = new StringBuffer();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(TABLE_NAME);
        builder.append('(');
        builder.append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        builder.append(TYPE).append(" INTEGER NOT NULL,");
        builder.append(NAME).append(" TEXT NOT NULL,");
        builder.append(BRANCH).append(" TEXT NOT NULL,");
        builder.append(LANG).append(" TEXT NOT NULL,");
        builder.append(VERSION).append(" INTEGER NOT NULL,");
        builder.append(SDK_VER).append(" INTEGER,");
        builder.append(STATUS).append(" INTEGER NOT NULL,");
        builder.append(PATH).append(" TEXT NOT NULL,");
        builder.append(MD5).append(" TEXT NOT NULL,");
        builder.append(IN_USE).append(" INTEGER NOT NULL");
        builder.append(");");
        db.execSQL(builder.toString());
    }

    /**
     * Both callers pass false, so _id is never written here: insert lets AUTOINCREMENT choose it,
     * and update leaves the existing id in place.
     */
    private static ContentValues toContentValues(PluginFileInfo info, boolean containId) {
        final ContentValues cv = new ContentValues();
        if (containId) {
            cv.put(ID, info.id);
        }
        cv.put(NAME, info.name);
        cv.put(TYPE, info.type);
        cv.put(MD5, info.md5);
        cv.put(VERSION, info.version);
        cv.put(SDK_VER, info.sdkVer);
        cv.put(PATH, info.filePath);
        cv.put(STATUS, info.status);
        cv.put(BRANCH, info.branch);
        cv.put(LANG, info.lang);
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and getAllPlugins reads any
        // nonzero value back as true.
        cv.put(IN_USE, info.inUse ? 1 : 0);
        return cv ;
    }

    public static void save(Context context, PluginFileInfo info) {
        try {
            final ContentValues cv = toContentValues(info, false);
            final PluginDatabaseHelper helper = PluginDatabaseHelper.getSharedInstance(context);
            // insert returns the new row id, or -1 when SQLite rejects the row (for example on a
            // NOT NULL violation) without throwing, so info.id can end up as -1.
            info.id = helper.getWritableDatabase().insert(TABLE_NAME, null, cv);
            Logger.debug(TAG, "db save:" + info);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("save exp:" + e.getMessage());
        }
    }

    public static void update(Context context, PluginFileInfo info) {
        try {
            final ContentValues cv = toContentValues(info, false);
            final PluginDatabaseHelper helper = PluginDatabaseHelper.getSharedInstance(context);
            // The WHERE clause is built from the id, so id 7 gives "_id=7". Every column except
            // _id is overwritten, and if no row matches, nothing changes and nothing is reported.
            helper.getWritableDatabase().update(TABLE_NAME, cv, ID + "=" + info.id, null);
            Logger.debug(TAG, "db update:" + info);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("update exp:" + e.getMessage());
        }
    }

    public static void remove(Context context, long id) {
        try {
            final PluginDatabaseHelper helper = PluginDatabaseHelper.getSharedInstance(context);
            // A missing id deletes nothing and still logs the removal.
            helper.getWritableDatabase().delete(TABLE_NAME, ID + "=" + id, null);
            Logger.debug(TAG, "db remove:" + id);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("remove exp:" + e.getMessage());
        }
    }

    public static List<PluginFileInfo> getAllPlugins(Context context, String branch) {
        Cursor cursor = null;
        try {
            final PluginDatabaseHelper helper = PluginDatabaseHelper.getSharedInstance(context);
            final String where = BRANCH + "=?";
            // The branch is passed as a bound argument. String.valueOf turns a null branch into
            // the text "null", which matches only rows stored with that literal text.
            cursor = helper.getReadableDatabase().query(TABLE_NAME, null, where, new String[]{String.valueOf(branch)}, null, null, null);
            // The capacity of 10 only sizes the list up front. With no matching rows an empty list
            // is returned, not null.
            final List<PluginFileInfo> result = new ArrayList<PluginFileInfo>(10);
            PluginFileInfo info = null;
            while(cursor.moveToNext()) {
                info = new PluginFileInfo();
                // Columns are looked up by name, so the column order in the CREATE statement does
                // not matter here.
                info.id = cursor.getLong(cursor.getColumnIndex(ID));
                info.type = cursor.getInt(cursor.getColumnIndex(TYPE));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.version = cursor.getInt(cursor.getColumnIndex(VERSION));
                info.sdkVer = cursor.getInt(cursor.getColumnIndex(SDK_VER));
                info.status = cursor.getInt(cursor.getColumnIndex(STATUS));
                info.filePath = cursor.getString(cursor.getColumnIndex(PATH));
                info.md5 = cursor.getString(cursor.getColumnIndex(MD5));
                info.inUse = cursor.getInt(cursor.getColumnIndex(IN_USE)) != 0;
                info.branch =cursor.getString(cursor.getColumnIndex(BRANCH)) ;
                info.lang = cursor.getString(cursor.getColumnIndex(LANG));
                result.add(info);
            }
            Logger.debug(TAG, "db getAllPlugins count:" + result.size());
            return result ;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "getAllPlugins exp:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, so null means failure, while an empty list means the
        // branch has no rows.
        return null ;
    }
}
