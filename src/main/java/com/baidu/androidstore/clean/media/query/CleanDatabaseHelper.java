/*
 * Stores cloud cleanup rules in a prebuilt SQLite file and answers the scanner's queries against
 * it, through one process-wide instance that installs the file before its first use. On the write
 * side, handleCmds turns a command id into updateItems or updateAllPaths. These delete the rows
 * for the incoming ids and then, under a shared lock, insert records and files in transactions,
 * encrypting every stored path with DesCipher. On the read side, the code builds joins over the
 * single-letter tables, binds the current locale id to the one placeholder, narrows the rows by
 * locale, drops those with empty names or paths and decrypts what callers need. All methods share
 * one lazily opened writable handle, and database errors inside the try blocks become null, an
 * empty list or a default value instead of propagating.
 */
package com.baidu.androidstore.clean.media.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.net.DesCipher;
import com.baidu.androidstore.clean.cache.CloudPkgInfo;
import com.baidu.androidstore.clean.cache.CloudTrashInfo;
import com.baidu.androidstore.clean.cache.TrashPrefs;
import com.baidu.androidstore.clean.locale.LanguageCompat;
import com.baidu.androidstore.clean.trash.path.PathUtils;
import com.baidu.androidstore.clean.scan.hash.StringHasher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Returned as is by getExcludedDirs; nothing else in this class reads it, and every entry is
     * lowercase with a leading slash.
     */
    private static final String[] excludedDirs = {
            "/mobcent",
            "/android/obb",
            "/data",
            "/android",
            "/tencent",
            "/android/data",
            "/data/data",
            "/baidu",
            "/dcim",
            "/pictures"
    };

    /**
     * Queries address tables both through this array and by literal letter (for example "f" and
     * tableNames[5]), so an index and the letter at that index must stay equal; the index comments
     * exist so the two can be matched.
     */
    static final String[] tableNames = {
            /*0  */"a",
            /*1  */"b",
            /*2  */"c",
            /*3  */"d",
            /*4  */"e",
            /*5  */"f",
            /*6  */"g",
            /*7  */"h",
            /*8  */"i",
            /*9  */"j",
            /*10 */"k",
            /*11 */"l",
            /*12 */"m",
            /*13 */"n",
            /*14 */"o",
    };

    /**
     * Guards the delete-then-insert sequence in updateItems, so two concurrent updates can't
     * interleave their deletes and inserts for the same ids.
     */
    private static final Object lock = new Object();

    /**
     * The one handle every method uses; openDatabase fills it lazily and replaces it once it has
     * been closed.
     */
    private SQLiteDatabase database = null;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed helper
     * to other threads.
     */
    private static volatile CleanDatabaseHelper instance = null;

    /**
     * Only the first caller to get through both null checks runs the installer and resets the
     * cloud-scanned flag, so later calls just return the cached helper.
     */
    public static CleanDatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (CleanDatabaseHelper.class) {
                if (instance == null) {
                    // Installation runs before the helper is built, and the helper opens the file
                    // only on its first query, so that open finds the installed copy.
                    TrashDbInstaller.installDatabase();
                    TrashPrefs.setAlreadyCloudyScanned(false);
                    instance = new CleanDatabaseHelper(StoreApplication.getAppContext());
                }
            }
        }
        return instance;
    }

    private CleanDatabaseHelper(Context context) {
        // Database name "CTD", version 8; onCreate and onUpgrade are empty, so the schema and data
        // come entirely from the file already on disk.
        super(context, "CTD", null, 8);
    }

    /**
     * Builds a parenthesized, double-quoted SQL IN list from the strings, skipping null or empty
     * entries; for example ["x", "a\"b"] gives ` ("x","a""b") `. An empty list returns null, and a
     * list whose entries are all empty returns ` () `.
     */
    public static String makeInCondition(List<String> array) {
        String condition = null;
        int size = array.size();
        if (size == 0) {
            return condition;
        }

        // Capacity is only a size hint of about 20 characters per value; the builder grows as
        // needed.
        StringBuilder conditionBuilder = new StringBuilder(size * 20);
        conditionBuilder.append(" (");
        for (int i = 0; i < size; ++i) {
            if (!TextUtils.isEmpty(array.get(i))) {
                // The builder starts as " (" (two characters), so a length above 2 means at least
                // one value is already written and a separating comma is needed.
                if (conditionBuilder.length() > 2) {
                    conditionBuilder.append(",");
                }
                // double quotes inside a value are escaped by doubling them
                conditionBuilder.append("\"").append(array.get(i).replace("\"", "\"\"")).append("\"");
            }
        }
        conditionBuilder.append(") ");
        condition = conditionBuilder.toString();
        return condition;
    }

    // Prefers the records of the given locale; records of other locales are used when none match.
    private List<ScanRecord> filterRecords(int locale, List<ScanRecord> records) {
        // A null list passes through unchanged. Records of the current locale that have an empty
        // pkg are dropped entirely rather than kept with the rest.
        if (null == records) {
            return null;
        }
        List<ScanRecord> copy = new ArrayList<ScanRecord>();
        List<ScanRecord> copyOfSame = new ArrayList<ScanRecord>();
        List<ScanRecord> copyOfRest = new ArrayList<ScanRecord>();
        for (ScanRecord record : records) {
            if (record.enabled != locale) {
                copyOfRest.add(record);
                continue;
            }
            if (!TextUtils.isEmpty(record.pkg)) {
                copyOfSame.add(record);
            }
        }
        if (copyOfSame.size() > 0) {
            // Ties go to the current locale: with 2 same-locale and 2 other records, only the 2
            // same-locale records are returned.
            if (copyOfSame.size() >= copyOfRest.size()) {
                copy = copyOfSame;
            } else if (copyOfSame.size() < copyOfRest.size()) {
                // For each same-locale record, the first other-locale record of the same type is
                // removed, then the remaining others come first and the same-locale ones after.
                // Example: same=[A type 3], rest=[B type 3, C type 5, D type 6] gives [C, D, A].
                List<ScanRecord> removed = new ArrayList<ScanRecord>();
                for (ScanRecord s : copyOfSame) {
                    for (ScanRecord r : copyOfRest) {
                        if (s.type == r.type) {
                            removed.add(r);
                            break;
                        }
                    }
                }
                copyOfRest.removeAll(removed);
                copy.addAll(copyOfRest);
                copy.addAll(copyOfSame);
            }
        } else {
            // No usable same-locale records, so the other-locale records are returned unchanged.
            copy = copyOfRest;
        }
        return copy;
    }

    /**
     * Joins table m with its lookup tables and keeps rows whose o.b is in rootCondition. Type 0
     * and 1 also require m.g to equal the type, while type 2 takes both. When showAll is false,
     * h.b must also be in sql, which then has to be a list from makeInCondition. The only caller
     * is buildPathMap, which passes showAll=true and sql=null. Returns null if the query throws.
     */
    private List<TrashRecord> queryDirs(String rootCondition, String sql, int type, boolean showAll) {
        List<TrashRecord> list = null;
        StringBuilder sqlTpm = new StringBuilder();
        if (type == 0) {
            sqlTpm.append("select m.a a,")
                    .append("h.[b] b,")
                    .append("f.[b] c,")
                    .append("a.b e,")
                    .append("d.[c] d ,")
                    .append("e.c h,")
                    .append("m.[g] ")
                    .append(" g,").append("m.[h] ").append(" f,")
                    .append("f.[a] i,")
                    .append("m.[j] j,").append("e.b k ").append(" from m")
                    .append(" left join h on h.a = m.[b] ")
                    .append(" left join f on f.a = m.[c] ")
                    .append(" left join a on m.e = a.a ")
                    .append(" left join d on m.f = d.a ")
                    .append(" left join e on m.i = e.a")
                    .append(" left join o on f.[c]=o.[a] ")
                    .append(" where m.g = 0 and e.b in (?,1) and a.c = 1 ");
        } else if (type == 1) {
            sqlTpm.append("select m.a a,h.[b] b,")
                    .append("f.[b] c,")
                    .append("a.b e,")
                    .append("d.[c] d ,")
                    .append("e.c h,")
                    .append("m.[g] g,")
                    .append("m.[h] f,")
                    .append("f.[a] i,")
                    .append("m.[j] j,").append("e.b k ").append(" from m")
                    .append(" left join h on h.a = m.[b] ")
                    .append(" left join f on f.a = m.[c] ")
                    .append(" left join a on m.e = a.a ")
                    .append(" left join d on m.f = d.a ")
                    .append(" left join e on m.i = e.a")
                    .append(" left join o on f.[c]=o.[a] ")
                    .append(" where m.g = 1 and e.b in (?,1) and a.c = 1 ");
        } else if (type == 2) {
            sqlTpm.append("select m.a a,h.[b] b,")
                    .append("f.[b] c,")
                    .append("a.b e,")
                    .append("d.[c] d ,")
                    .append("e.c h,")
                    .append("m.[g] g,")
                    .append("m.[h] f,")
                    .append("f.[a] i,")
                    .append("m.[j] j,").append("e.b k ").append(" from m")
                    .append(" left join h on h.a = m.[b] ")
                    .append(" left join f on f.a = m.[c] ")
                    .append(" left join a on m.e = a.a ")
                    .append(" left join d on m.f = d.a ")
                    .append(" left join e on m.i = e.a")
                    .append(" left join o on f.[c]=o.[a] ")
                    .append(" where e.b in (?,1) and a.c = 1 ");
        }

        if (!showAll) {
            sqlTpm.append(" and h.b in ").append(sql);
        }

        sqlTpm.append(" and o.b in ").append(rootCondition);
        Cursor cursor = null;
        try {
            openDatabase();
            int locale = LanguageCompat.getCurrentLocaleId(StoreApplication.getAppContext());
            // The single placeholder fills "e.b in (?,1)", so rows of the current locale and of
            // locale 1 both come back, and the filtering below picks between them.
            cursor = database.rawQuery(sqlTpm.toString(), new String[]{String.valueOf(locale)});
            list = TrashRecord.fromCursor(cursor);
            // With locale 1 the IN list is (1,1), so every row already belongs to one locale and
            // filtering would change nothing.
            if (locale != 1) {
                list = filterTrashRecords(locale, list);
            }
            if (list != null && !list.isEmpty()) {
                final int size = list.size();
                // Walks backwards so removing index i never shifts entries that haven't been
                // checked yet.
                for (int i = size - 1; i >= 0; i--) {
                    TrashRecord r = list.get(i);
                    if (TextUtils.isEmpty(r.name)) {
                        list.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            list = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Every item with a non-empty id is queued for deletion, but only items of type 0 get new rows
     * built. An item of another type therefore just has its old rows removed. For example, ids
     * "42" (type 0) and "43" (type 1) delete both ids and re-insert only 42.
     */
    private void updateItems(List<CloudTrashInfo> items, int type, List<String> names) {
        if (null == items || items.isEmpty()) {
            return;
        }

        List<String> trashHashAry = new ArrayList<String>();
        List<CloudTrashInfo> cloudTrashInfos = new ArrayList<CloudTrashInfo>();
        ArrayList<TrashRecord> entries = new ArrayList<TrashRecord>();
        ArrayList<TrashFile> filePackages = new ArrayList<TrashFile>();
        for (int i = 0; i < items.size(); i++) {
            CloudTrashInfo info = items.get(i);
            String dstHash = info.id;
            if (!TextUtils.isEmpty(dstHash)) {
                trashHashAry.add(dstHash);
                if (info.type == 0) {
                    cloudTrashInfos.add(info);
                }
            }
        }

        if (cloudTrashInfos != null && !cloudTrashInfos.isEmpty()) {
            collectRecords(cloudTrashInfos, type, entries, filePackages);
        }

        // Deleting before saving means a re-sent id replaces its old rows instead of adding to
        // them. The names are written in the same locked section, so readers see the whole update
        // or none of it.
        synchronized (lock) {
            if (trashHashAry.size() > 0) {
                deleteTrashItems(trashHashAry);
            }

            saveRecords(entries, filePackages);

            if (names != null) {
                insertNames(names);
            }
        }
    }

    /**
     * Each item yields one TrashRecord per package when instSuggestion isn't -1 and one TrashFile
     * per package when uninSuggestion isn't -1. An item with 2 packages and both suggestions
     * yields 2 of each. item.id must parse as a long, because Long.valueOf throws otherwise.
     */
    private void collectRecords(List<CloudTrashInfo> items, int type, List<TrashRecord> entries, List<TrashFile> filePackages) {
        for (CloudTrashInfo item : items ) {
            List<CloudPkgInfo> packageName = item.pkgInfos;
            if (packageName == null || packageName.isEmpty()) {
                continue;
            }

            for (CloudPkgInfo packageItem : packageName) {
                // The hash is taken from the package's version field and shared by the record and
                // the file built for this package; insertRecords stores it in h.b and insertFiles
                // in j.c.
                String packageHash = StringHasher.hashString(packageItem.version);
                if (item.instSuggestion != -1) {
                    TrashRecord info = new TrashRecord();
                    info.fileId = Long.valueOf(item.id);
                    info.entryName = item.instDesc;
                    info.pkgHash = packageHash;

                    info.trashType = item.instSuggestion;
                    info.description = item.desc;
                    info.altDescription = item.name;

                    info.updateTime = item.updateTime;
                    info.queryType = type;
                    info.path = PathUtils.stripTrailingSeparator(item.path);
                    // listId becomes the locale of the entry name and main description, and flags
                    // becomes the locale under which insertRecords stores altDescription.
                    info.localeId = item.listId;
                    info.altLocaleId = item.flags;
                    // descId becomes the explicit key of any new e row in insertRecords, so the
                    // main and alternate descriptions can share one id.
                    info.descId = item.fileSize;
                    entries.add(info);
                }

                if (item.uninSuggestion != -1) {
                    TrashFile f = new TrashFile();
                    f.fileId = Long.valueOf(item.id);
                    f.entryName = item.uninDesc;
                    f.pkgHash = packageHash;
                    f.trashType = item.uninSuggestion;

                    f.label = packageItem.pkg;
                    f.updateTime = item.updateTime;
                    f.queryType = type;
                    f.path = PathUtils.stripTrailingSeparator(item.path);
                    // insertFiles uses flag as the c column of the a lookup, the place where
                    // insertRecords puts localeId, so file entry names are filed under 1.
                    f.flag = 1;
                    filePackages.add(f);
                }
            }
        }
    }

    /**
     * Records and files are written in separate transactions, records first, so a failure in one
     * batch doesn't roll back the other.
     */
    private void saveRecords(List<TrashRecord> entries, List<TrashFile> filePackages) {
        System.currentTimeMillis();
        if (!entries.isEmpty()) {
            insertRecords(entries);
        }
        if (!filePackages.isEmpty()) {
            insertFiles(filePackages);
        }
    }

    // Prefers the records of the given locale; records of other locales are used when none match.
    private List<TrashRecord> filterTrashRecords(int locale, List<TrashRecord> records) {
        // Same selection as filterRecords, except that a same-locale record is kept only when its
        // extra field is non-empty; a null list returns null.
        if (null == records) {
            return null;
        }

        List<TrashRecord> copy = new ArrayList<TrashRecord>();
        List<TrashRecord> copyOfSame = new ArrayList<TrashRecord>();
        List<TrashRecord> copyOfRest = new ArrayList<TrashRecord>();
        for (TrashRecord record : records) {
            if (record.enabled != locale) {
                copyOfRest.add(record);
                continue;
            }
            if (!TextUtils.isEmpty(record.extra)) {
                copyOfSame.add(record);
            }
        }
        if (copyOfSame.size() > 0) {
            if (copyOfSame.size() >= copyOfRest.size()) {
                copy = copyOfSame;
            } else if (copyOfSame.size() < copyOfRest.size()) {
                List<TrashRecord> removed = new ArrayList<TrashRecord>();
                for (TrashRecord s : copyOfSame) {
                    for (TrashRecord r : copyOfRest) {
                        // The first other-locale record of the same type is dropped for each
                        // same-locale record, so a type present in both keeps only its same-locale
                        // version.
                        if (s.type == r.type) {
                            removed.add(r);
                            break;
                        }
                    }
                }
                copyOfRest.removeAll(removed);
                copy.addAll(copyOfRest);
                copy.addAll(copyOfSame);
            }
        } else {
            copy = copyOfRest;
        }
        return copy;
    }

    /**
     * A null pathList does nothing, and neither does an empty items list, so no names are saved
     * then. Paths that are a prefix of some item's path are dropped, and the rest are stored as
     * names while the items are saved as type 1. Example: paths ["/a", "/b"] and item path "/a/x"
     * store names ["/b"].
     */
    private void updateAllPaths(List<String> pathList, List<CloudTrashInfo> items) {
        if (null != pathList) {
            List<String> newPathList = new ArrayList<String>(pathList);
            System.currentTimeMillis();
            if (items == null || items.isEmpty()) {
                return;
            }
                for (CloudTrashInfo item : items) {
                    if (TextUtils.isEmpty(item.path)) {
                        continue;
                    }
                    for (String path : pathList) {
                        if (item.path.startsWith(path)) {
                            // Removal happens on the copy while the loop reads the original list,
                            // which avoids a ConcurrentModificationException.
                            newPathList.remove(path);
                        }
                    }
                }
            updateItems(items, 1, newPathList);
        }
    }

    /**
     * Removes rows keyed by these ids from m (column c), j (column e) and f (column a), one
     * statement after another with no transaction. An exception stops the remaining statements
     * without being reported. The caller passes only a non-empty list, so makeInCondition never
     * returns null here.
     */
    private void deleteTrashItems(List<String> list) {
        String sql = "DELETE FROM " + tableNames[12] + " WHERE c in " + makeInCondition(list);
        try {
            openDatabase();
            database.execSQL(sql);
            sql = "DELETE FROM " + tableNames[9] + " WHERE e in " + makeInCondition(list);
            database.execSQL(sql);
            sql = "DELETE FROM " + tableNames[5] + " WHERE a in " + makeInCondition(list);
            database.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * For each record, finds or creates the rows it references, in this order: host by package
     * hash (h), root segment hash (o), encrypted path (f), entry name (a) and description (e). It
     * then inserts or updates the m row that links them. Everything runs in one transaction, so an
     * exception for any record rolls back the whole batch.
     */
    private void insertRecords(List<TrashRecord> entries) {
        Cursor cursor = null;
        try {
            openDatabase();
            database.beginTransaction();
            for (TrashRecord record : entries) {
                long hostId, entryId, fileId, infoId;
                String sql = "select h.a from " + tableNames[7] + " where h.b=?";
                String[] selectionArgs = new String[]{record.pkgHash};
                cursor = database.rawQuery(sql, selectionArgs);
                // Find-or-create: when no h row holds this package hash one is inserted, otherwise
                // its existing id is reused.
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("b", record.pkgHash);
                    hostId = database.insertWithOnConflict(tableNames[7], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    hostId = cursor.getInt(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);

                String rootPath = "";
                // The root is the first non-empty path segment, hashed: "/sdcard/foo" splits into
                // ["", "sdcard", "foo"] and hashes "sdcard", while "foo/bar" hashes "foo". o.b
                // holds these hashes, and it is the column queryDirs and queryFileEntries match
                // against.
                String[] tmp = record.path.split("/");

                if (tmp != null && tmp.length > 0) {
                    if ((tmp[0].length()) == 0) {
                        rootPath = StringHasher.hashString(tmp[1]);
                    } else {
                        rootPath = StringHasher.hashString(tmp[0]);
                    }
                }

                sql = "select f.a, f.b from " + tableNames[5] + " where f.b=?";
                // f.b holds ciphertext, so the path is encrypted before the lookup; record.path is
                // overwritten and keeps the encrypted form afterwards.
                record.path = DesCipher.encrypt(record.path, "CIPHER_KEY_PLACEHOLDER");
                selectionArgs = new String[]{record.path};
                Cursor findCursor = database.rawQuery(sql, selectionArgs);
                // A new f row takes record.fileId as its key a, so fileId below equals the cloud
                // id. If the path already exists, the older row's id is used instead.
                if (!findCursor.moveToFirst()) {
                    sql = "select o.a from " + tableNames[14] + " where o.b=?";
                    Cursor c = database.rawQuery(sql, new String[]{rootPath});
                    long rootId;
                    ContentValues values = new ContentValues();
                    if (!c.moveToFirst()) {
                        values.put("b", rootPath);
                        rootId = database.insertWithOnConflict(tableNames[14], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        rootId = c.getLong(c.getColumnIndex("a"));
                    }
                    values.clear();
                    values.put("a", record.fileId);
                    values.put("b", record.path);
                    values.put("c", rootId);
                    values.put("d", record.queryType);
                    values.put("f", record.updateTime);
                    // "f" is the same table as tableNames[5].
                    database.insert("f", null, values);
                    c.close();
                    fileId = record.fileId;
                } else {
                    fileId = findCursor.getLong(findCursor.getColumnIndex("a"));
                }
                closeCursor(findCursor);

                // Entry names are keyed by the pair (b=name, c=locale), so the same text under two
                // locales becomes two rows.
                sql = "select a.[a] from " + tableNames[0] + " where a.b=? and a.c=?";
                selectionArgs = new String[]{record.entryName, record.localeId + ""};
                cursor = database.rawQuery(sql, selectionArgs);
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("b", record.entryName);
                    values.put("c", record.localeId);
                    entryId = database.insertWithOnConflict(tableNames[0], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    entryId = cursor.getLong(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);

                // Descriptions are keyed by (b=locale, c=text); a new row is given a = descId
                // rather than an automatic id.
                sql = "select e.a from " + tableNames[4] + " where e.b=? and e.c=?";
                selectionArgs = new String[]{record.localeId + "", record.description};
                cursor = database.rawQuery(sql, selectionArgs);
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("a", record.descId);
                    values.put("b", record.localeId);
                    values.put("c", record.description);
                    infoId = database.insertWithOnConflict(tableNames[4], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    infoId = cursor.getLong(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);

                // The alternate description is stored under the same a = descId as the main one.
                // The m row's i column therefore points at both rows, and the e.b in (?,1) filter
                // in the queries picks the one for the reader's locale.
                if (!TextUtils.isEmpty(record.altDescription) && record.altLocaleId != 1) {
                    sql = "select e.a from " + tableNames[4] + " where e.b=? and e.c=?";
                    selectionArgs = new String[]{record.altLocaleId + "", record.altDescription};
                    cursor = database.rawQuery(sql, selectionArgs);
                    if (!cursor.moveToFirst()) {
                        ContentValues values = new ContentValues();
                        values.put("a", record.descId);
                        values.put("b", record.altLocaleId);
                        values.put("c", record.altDescription);
                        database.insertWithOnConflict(tableNames[4], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        cursor.getLong(cursor.getColumnIndex("a"));
                    }
                    closeCursor(cursor);
                }

                // m is upserted on the pair (hostId, fileId), so re-sending the same package and
                // path updates entry, type, level and info instead of adding a second row.
                sql = "select m.a from " + tableNames[12] + " where m.b=? and m.c=? ";
                selectionArgs = new String[]{hostId+"", fileId+""};
                cursor = database.rawQuery(sql, selectionArgs);

                ContentValues values = new ContentValues();
                values.put("b", hostId);
                values.put("c", fileId);
                values.put("e", entryId);
                values.put("g", record.trashType);
                values.put("h", record.level);
                values.put("i", infoId);
                long rowId;
                if (!cursor.moveToFirst()) {
                    rowId = database.insert(tableNames[12], null, values);
                } else {
                    rowId = database.update(tableNames[12], values, "m.b=? and m.c=?", selectionArgs);
                }
                closeCursor(cursor);
            }
            // Reached only when every record went through; otherwise endTransaction rolls
            // everything back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // Closes a cursor left open by an exception; closeCursor ignores one that is already
            // closed.
            closeCursor(cursor);
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Same find-or-create chain as insertRecords for the entry name (under flag) and the encrypted
     * path. It ends with the j row of that file, which collects package hashes instead of linking
     * one host.
     */
    private void insertFiles(List<TrashFile> list) {
        try {
            openDatabase();
            database.beginTransaction();
            for (TrashFile trashFile : list) {
                long entryId, fileId;
                String sql = "select a.[a] from " + tableNames[0] + " where a.b=? and a.c=?";
                String[] selectionArgs = new String[]{trashFile.entryName, trashFile.flag + ""};
                Cursor cursor = database.rawQuery(sql, selectionArgs);
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("b", trashFile.entryName);
                    values.put("c", trashFile.flag);
                    entryId = database.insertWithOnConflict(tableNames[0], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                } else {
                    entryId = cursor.getLong(cursor.getColumnIndex("a"));
                }
                closeCursor(cursor);

                String rootPath = "";
                String[] tmp = trashFile.path.split("/");
                if (tmp != null &&  tmp.length > 0) {
                    if ((tmp[0].length()) == 0) {
                        rootPath = StringHasher.hashString(tmp[1]);
                    } else {
                        rootPath = StringHasher.hashString(tmp[0]);
                    }
                }

                trashFile.path = DesCipher.encrypt(trashFile.path, "CIPHER_KEY_PLACEHOLDER");
                sql = "select f.b, f.a from " + tableNames[5] + " where f.b=?";
                selectionArgs = new String[]{trashFile.path};

                Cursor findCursor = database.rawQuery(sql, selectionArgs);
                if (!findCursor.moveToFirst()) {
                    sql = "select o.a from " + tableNames[14] + " where o.b=?";
                    Cursor c = database.rawQuery(sql, new String[]{rootPath});
                    long rootId;
                    ContentValues values = new ContentValues();
                    if (!c.moveToFirst()) {
                        values.put("b", rootPath);
                        rootId = database.insertWithOnConflict(tableNames[14], null, values, SQLiteDatabase.CONFLICT_IGNORE);
                    } else {
                        rootId = c.getLong(c.getColumnIndex("a"));
                    }

                    values.clear();
                    values.put("a", trashFile.fileId);
                    values.put("b", trashFile.path);
                    values.put("c", rootId);
                    values.put("d", trashFile.queryType);
                    values.put("f", trashFile.updateTime);
                    database.insert("f", null, values);
                    c.close();
                    fileId = trashFile.fileId;
                } else {
                    fileId = findCursor.getLong(findCursor.getColumnIndex("a"));
                }
                closeCursor(findCursor);

                sql = "select j.c from " + tableNames[9] + " where j.e=?";
                selectionArgs = new String[]{fileId + ""};
                cursor = database.rawQuery(sql, selectionArgs);
                // The first package for a file creates its j row, with the package hash in c and
                // the entry, label and trash type.
                if (!cursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("c", trashFile.pkgHash);
                    values.put("d", trashFile.label);
                    values.put("e", fileId);
                    values.put("f", entryId);
                    values.put("h", trashFile.trashType);
                    database.insert(tableNames[9], null, values);
                } else {
                    String old = cursor.getString(cursor.getColumnIndex("c"));
                    if (!TextUtils.isEmpty(old)) {
                        // c holds hashes joined by '+', and the regex class is needed because '+'
                        // is a metacharacter. With c = "h1+h2", a new hash h3 makes "h1+h2+h3",
                        // while h2 leaves it unchanged. An empty c is left as it is.
                        List<String> entries = Arrays.asList(old.split("[+]"));
                        if (!entries.contains(trashFile.pkgHash)) {
                            ContentValues values = new ContentValues();
                            values.put("c", old + "+" + trashFile.pkgHash);
                            long row = database.update(tableNames[9], values, "j.e=?", selectionArgs);
                        }
                    }
                }
                closeCursor(cursor);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * Inserts each name into table n unless a row with that b already exists. Inside the one
     * transaction the earlier inserts are visible, so a name repeated in the list is stored once.
     */
    private void insertNames(List<String> names) {
        Cursor cursor = null;
        try {
            openDatabase();
            database.beginTransaction();
            String[] columns = null;
            ContentValues values = new ContentValues();
            for (String name : names) {
                String selection = "b=?";
                String[] selectionArgs = {name};
                String groupBy = null;
                String having = null;
                String orderBy = null;
                cursor = database.query(tableNames[13], columns, selection, selectionArgs, groupBy, having, orderBy);
                if (cursor == null || cursor.getCount() == 0) {
                    values.clear();
                    values.put("b", name);
                    database.insert(tableNames[13], null, values);
                }
                closeCursor(cursor);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            closeCursor(cursor);
            if (database != null) {
                database.endTransaction();
            }
        }
    }

    /**
     * No tables are created here; every query assumes they already exist in the installed file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * No migration runs when the stored version differs from 8.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static String[] getExcludedDirs() {
        return excludedDirs;
    }

    /**
     * Reads use the writable handle too, so every method shares one connection; a handle closed
     * elsewhere is reopened on the next call.
     */
    private void openDatabase() {
        if (database == null || !database.isOpen()) {
            database = this.getWritableDatabase();
        }
    }

    /**
     * Reads every row and column of table k through MediaRow.fromCursor; null on error.
     */
    private List<MediaRow> queryAllItems() {
        List<MediaRow> list = null;
        Cursor cursor = null;
        try {
            openDatabase();
            cursor = database.query(tableNames[10], null, null, null, null, null, null);
            list = MediaRow.fromCursor(cursor);
        } catch (Exception e) {
            list = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The caller's SQL must contain exactly one placeholder, which receives the locale id. Unlike
     * queryDirs, this decrypts each remaining name. An empty sql or an error gives
     * Collections.emptyList(), which can't be modified.
     */
    List<TrashRecord> queryEntriesBySql(String sql) {
        List<TrashRecord> list = null;
        if (!TextUtils.isEmpty(sql)) {
            Cursor cursor = null;
            try {
                openDatabase();
                int locale = LanguageCompat.getCurrentLocaleId(StoreApplication.getAppContext());
                cursor = database.rawQuery(sql, new String[]{String.valueOf(locale)});
                list = TrashRecord.fromCursor(cursor);
                if (locale != 1) {
                    list = filterTrashRecords(locale, list);
                }
                if (list != null && !list.isEmpty()) {
                    final int size = list.size();
                    for (int i = size - 1; i >= 0; i--) {
                        TrashRecord r = list.get(i);
                        if (TextUtils.isEmpty(r.name)) {
                            list.remove(i);
                        } else {
                            // Decryption comes after the emptiness check, so only non-empty names
                            // are passed to DesCipher.decrypt.
                            r.name = DesCipher.decrypt(r.name, "CIPHER_KEY_PLACEHOLDER");
                        }
                    }
                }
            } catch (Exception e) {
                list = Collections.emptyList();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * No arguments are bound, so the SQL must contain no placeholders. Rows with empty paths are
     * dropped, the rest have their path decrypted in place, and an empty sql or an error gives an
     * immutable empty list.
     */
    List<TrashFile> queryFilesBySql(String sql, Filter<TrashFile> filter) {
        List<TrashFile> list = null;
        if (!TextUtils.isEmpty(sql)) {
            Cursor cursor = null;
            try {
                openDatabase();
                cursor = database.rawQuery(sql, null);
                if (filter == null) {
                    list = TrashFile.fromCursorFiltered(cursor, null);
                } else {
                    list = TrashFile.fromCursorFiltered(cursor, filter);
                }
                if (list != null && !list.isEmpty()) {
                    final int size = list.size();
                    for (int i = size-1; i >= 0; i--) {
                        TrashFile r = list.get(i);
                        if (TextUtils.isEmpty(r.path)) {
                            list.remove(i);
                        } else {
                            r.path = DesCipher.decrypt(r.path, "CIPHER_KEY_PLACEHOLDER");
                        }
                    }
                }
            } catch (Exception e) {
                list = Collections.emptyList();
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Entries of pathList are compared with h.b, the column insertRecords fills with package
     * hashes. Types 0 and 1 restrict i.g to the type, and type 2 takes both. Results are filtered
     * by locale and rows with empty paths removed; null on error.
     */
    public List<ScanRecord> queryItemsByPaths(List<String> pathList, int type) {
        String key = CleanDatabaseHelper.makeInCondition(pathList);
        String sql = "";
        if (type == 0) {
            sql = "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k "
                    + " from i "
                    + " left join h on h.a = i.c "
                    + " left join a on i.f = a.a "
                    + " left join e on i.b = e.[a] "
                    + " where i.g = 0 and e.b in (?,1) and a.c = 1 and h.[b] in ";
        } else if (type == 1) {
            sql = "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k "
                    + " from i "
                    + " left join h on h.a = i.c "
                    + " left join a on i.f = a.a "
                    + " left join e on i.b = e.[a] "
                    + " where i.g = 1 and e.b in (?,1) and a.c = 1 and h.[b] in ";
        } else if (type == 2) {
            sql = "select i.[a] a,e.[c] b,h.[b] c,i.[d] d,i.[e] e,a.[b] f,i.[g] g,i.[h] h,i.[i] i,i.[j] j,e.b k "
                    + " from i "
                    + " left join h on h.a = i.c "
                    + " left join a on i.f = a.a "
                    + " left join e on i.b = e.[a] "
                    + " where e.b in (?,1) and a.c = 1 and h.[b] in ";
        }
        StringBuilder sb = new StringBuilder(sql);
        sb.append(key);

        List<ScanRecord> list = null;
        Cursor cursor = null;
        try {
            openDatabase();
            int locale = LanguageCompat.getCurrentLocaleId(StoreApplication.getAppContext());
            cursor = database.rawQuery(sb.toString(), new String[]{String.valueOf(locale)});
            list = ScanRecord.fromCursor(cursor);
            if (locale != 1) {
                list = filterRecords(locale, list);
            }
            if (list != null && !list.isEmpty()) {
                final int size = list.size();
                for (int i = size-1; i >= 0; i--) {
                    ScanRecord r = list.get(i);
                    if (TextUtils.isEmpty(r.path)) {
                        list.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            list = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Groups decrypted records and files by the first segment of their path, passed through
     * PathUtils.ensureLeadingSeparator. Example: "/Foo/bar" splits to ["", "Foo", "bar"] and is
     * grouped under the result for "Foo". The list is matched against o.b, so it must hold
     * root-segment hashes. A null or empty list returns null.
     */
    public Map<String, TrashResult> buildPathMap(List<String> list, int type, Map<String, String> pathAlias) {
        Map<String, TrashResult> map = null;
        if (null == list) {
            return map;
        }
        String key = makeInCondition(list);
        if (TextUtils.isEmpty(key)) {
            return map;
        }

        List<TrashRecord> entries  = queryDirs(key, null, type, true);
        // A null filter with showHidden=true returns files unfiltered and skips the empty-path
        // removal inside queryFileEntries; the loop below checks for empty paths itself.
        List<TrashFile>     files   = queryFileEntries(key, null, type, true);

        map = new HashMap<String, TrashResult>();
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                TrashRecord entry = entries.get(i);
                entry.name = DesCipher.decrypt(entry.name, "CIPHER_KEY_PLACEHOLDER");
                if (!TextUtils.isEmpty(entry.name)) {
                    if (entry.name.startsWith("/")) {
                        entry.rootDir = entry.name.split("/")[1];
                    } else {
                        entry.rootDir = entry.name.split("/")[0];
                    }
                    entry.rootDir = PathUtils.ensureLeadingSeparator(entry.rootDir);
                    TrashResult result = map.get(entry.rootDir);
                    if (null == result) {
                        result = new TrashResult(new ArrayList<TrashFile>(), new ArrayList<TrashRecord>());
                        map.put(entry.rootDir, result);
                    }
                    result.records.add(entry);
                }
            }
        }

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                TrashFile file = files.get(i);
                file.path = DesCipher.decrypt(file.path, "CIPHER_KEY_PLACEHOLDER");
                if (!TextUtils.isEmpty(file.path)) {
                    if (file.path.startsWith("/")) {
                        file.rootDir = file.path.split("/")[1];
                    } else {
                        file.rootDir = file.path.split("/")[0];
                    }
                    file.rootDir = PathUtils.ensureLeadingSeparator(file.rootDir);
                    TrashResult result = map.get(file.rootDir);
                    if (null == result) {
                        result = new TrashResult(new ArrayList<TrashFile>(), new ArrayList<TrashRecord>());
                        map.put(file.rootDir, result);
                    }
                    result.files.add(file);
                }
            }
        }
        // Each requested path is mapped through pathAlias and given a key. A root with no rows
        // gets a null value, which tells the caller it was queried and nothing matched, as opposed
        // to a missing key.
        for (String path: list) {
            path = pathAlias.get(path);
            path = PathUtils.ensureLeadingSeparator(path);
            if (path != null) {
                TrashResult entry = map.get(path);
                if (entry == null) {
                    map.put(path, null);
                }
            }
        }
        return map;
    }

    /**
     * Closing twice is harmless, because an already closed or null cursor is skipped; several
     * methods rely on this in their finally blocks.
     */
    public void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Command 11 saves items as type 0, and command 10 saves them as type 1 without names. Command
     * 12 saves them as type 1 together with the paths not covered by any item. Any other id does
     * nothing.
     */
    public void handleCmds(List<String> pathArray, List<CloudTrashInfo> cloudTrashInfos, int cmdId) {
        switch (cmdId) {
            case 12:
                updateAllPaths(pathArray, cloudTrashInfos);
                break;
            case 11:
                updateItems(cloudTrashInfos, 0, (List<String>) (null));
                break;
            case 10:
                updateItems(cloudTrashInfos, 1, (List<String>) (null));
                break;
        }
    }

    /**
     * Like queryEntriesBySql but builds ScanRecords and does no decryption. An empty sql gives an
     * immutable empty list, but an error gives null.
     */
    public List<ScanRecord> queryItemsBySql(String sql) {
        List<ScanRecord> list = null;
        if (!TextUtils.isEmpty(sql)) {
            Cursor cursor = null;
            try {
                openDatabase();
                int locale = LanguageCompat.getCurrentLocaleId(StoreApplication.getAppContext());
                cursor = database.rawQuery(sql, new String[]{String.valueOf(locale)});
                list = ScanRecord.fromCursor(cursor);
                if (locale != 1) {
                    list = filterRecords(locale, list);
                }
                if (list != null && !list.isEmpty()) {
                    final int size = list.size();
                    for (int i = size-1; i >= 0; i--) {
                        ScanRecord r = list.get(i);
                        if (TextUtils.isEmpty(r.path)) {
                            list.remove(i);
                        }
                    }
                }
            } catch (Exception e) {
                list = null;
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Same join as queryDirs with type 2 and no root filter: rows of both m.g values whose h.b is
     * in the list, narrowed by locale. Names stay encrypted, and null comes back on error.
     */
    public List<TrashRecord> queryEntriesByPaths(List<String> list) {
        String key = makeInCondition(list);
        StringBuilder sqlTmp = new StringBuilder();
        sqlTmp.append("select m.a a,")
                .append("h.[b] b,")
                .append("f.[b] c,")
                .append("a.b e ,")
                .append("d.[c] d ,")
                .append("e.c h,")
                .append("m.[g] g,")
                .append("m.[h] f,")
                .append("f.[a] i,")
                .append("m.[j] j,")
                .append("e.b k ")
                .append(" from m")
                .append(" left join h on h.a = m.[b] ")
                .append(" left join f on f.a = m.[c] ")
                .append(" left join a on m.e = a.a ")
                .append(" left join d on m.f = d.a ")
                .append(" left join e on m.i = e.a ")
                .append(" left join o on f.[c]=o.[a] ")
                .append(" where e.b in (?,1) and a.c = 1 ")
                .append(" and h.b in ").append(key);

        Cursor cursor = null;
        List<TrashRecord> records = null;
        try {
            openDatabase();
            int locale = LanguageCompat.getCurrentLocaleId(StoreApplication.getAppContext());
            cursor = database.rawQuery(sqlTmp.toString(), new String[]{String.valueOf(locale)});
            records = TrashRecord.fromCursor(cursor);
            if (locale != 1) {
                records = filterTrashRecords(locale, records);
            }
            if (records != null && !records.isEmpty()) {
                final int size = records.size();
                for (int i = size-1; i >= 0; i--) {
                    TrashRecord r = records.get(i);
                    if (TextUtils.isEmpty(r.name)) {
                        records.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            records = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * sql is the IN list for o.b and is appended to the chosen statement. The filter is used only
     * when it is non-null and showHidden is false. Empty-path rows are removed only when a filter
     * is given, whether or not it was applied. Returns null on error.
     */
    private List<TrashFile> queryFileEntries(String sql, Filter<TrashFile> filter, int type, boolean showHidden) {
        List<TrashFile> list = null;
        Cursor cursor = null;
        try {
            String sqlTmp = "";
            if (type == 0) {
                sqlTmp = "select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j "
                        + " left join d on d.a = j.[b] "
                        + " left join f on f.[a]=j.[e] "
                        + " left join a on a.[a]=j.[f]" + " left join o on f.[c]=o.[a] where j.h = 0 and a.c = 1 and o.b in ";
            } else if (type == 1) {
                sqlTmp = "select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j "
                        + " left join d on d.a = j.[b] "
                        + " left join f on f.[a]=j.[e] "
                        + " left join a on a.[a]=j.[f]" + " left join o on f.[c]=o.[a] where j.h = 1 and a.c = 1 and o.b in ";
            } else if (type == 2) {
                sqlTmp = "select j.a a, j.c c, j.[d] d,f.[b] e,a.b f,j.h h,f.[a] i from j "
                        + " left join d on d.a = j.[b] "
                        + " left join f on f.[a]=j.[e] "
                        + " left join a on a.[a]=j.[f]" + " left join o on f.[c]=o.[a] where a.c = 1 and o.b in ";
            }
            openDatabase();
            cursor = database.rawQuery(sqlTmp + sql, null);
            if (filter == null) {
                list = TrashFile.fromCursorFiltered(cursor, null);
            } else {
                if (!showHidden) {
                    list = TrashFile.fromCursorFiltered(cursor, filter);
                } else {
                    list = TrashFile.fromCursorFiltered(cursor, null);
                }
                if (list != null && !list.isEmpty()) {
                    final int size = list.size();
                    for (int i = size-1; i >= 0; i--) {
                        TrashFile r = list.get(i);
                        if (TextUtils.isEmpty(r.path)) {
                            list.remove(i);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns one decrypted k.data value per row, in cursor order; null when the table is empty or
     * the read failed.
     */
    public String[] getAllPaths() {
        String[] list = null;
        List<MediaRow> result = queryAllItems();
        if (result != null) {
            int length = result.size();
            if (length >= 1) {
                list = new String[result.size()];
                for (int i = 0; i < length; i++) {
                    list[i] = result.get(i).data;
                    list[i] = DesCipher.decrypt(list[i], "CIPHER_KEY_PLACEHOLDER");
                }
            }
        }
        return list;
    }

    /**
     * Reads column b of every n row and skips empty values. An empty table gives an empty list,
     * and only an error gives null.
     */
    public List<FilePathBean> getNameList() {
        List<FilePathBean> list = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String[] columns = new String[] { "b" };
            String selection = null;
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = null;
            cursor = database.query(tableNames[13], columns, selection, selectionArgs, groupBy, having, orderBy);
            if (cursor != null) {
                list = new ArrayList();
                int index = cursor.getColumnIndex("b");
                while (cursor.moveToNext()) {
                    FilePathBean temp = new FilePathBean();
                    temp.path = cursor.getString(index);
                    if (!TextUtils.isEmpty(temp.path)) {
                        list.add(temp);
                    }
                }
            }
        } catch (Exception e) {
            list = null;
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Wraps each decrypted path from getAllPaths in a FilePathBean; null exactly when getAllPaths
     * returns null.
     */
    public List<FilePathBean> getPathList() {
        List<FilePathBean> list = null;
        String[] result = getAllPaths();
        if (result != null) {
            list = new ArrayList<FilePathBean>();
            for (String item : result) {
                FilePathBean temp = new FilePathBean();
                temp.path = item;
                list.add(temp);
            }
        }
        return list;
    }

    /**
     * Dropping and recreating n clears every name stored by insertNames and restarts its
     * autoincrement key; errors are ignored.
     */
    public void recreateTable() {
        try {
            openDatabase();
            database.execSQL("DROP TABLE IF EXISTS n");
            database.execSQL("create table n " + " (a INTEGER   PRIMARY KEY AUTOINCREMENT, b text null )");
        } catch (Exception e) {
        }
    }

    /**
     * Pages through f rows with d=1 (queryType 1), 10 at a time in key order, starting after the
     * id saved in TrashPrefs. Example: saved 0 and rows 5 through 14 return 10 items and save 14.
     * A later page of 4 rows saves 0, so the next call starts over. No rows gives null and leaves
     * the saved id unchanged.
     */
    public List<FilePathBean> queryRecentFiles() {
        List<FilePathBean> list = null;
        Cursor cursor = null;
        try {
            openDatabase();
            String[] projection = new String[] { "a", "f" };
            String selection = "d=? and a>?";
            String[] selectionArgs = new String[] { "1", String.valueOf(TrashPrefs.getCloudId())};
            String groupBy = null;
            String having = null;
            String orderBy = "a ASC";
            String limit = "10";
            cursor = database.query(tableNames[5], projection, selection, selectionArgs, groupBy, having, orderBy, limit);
            if (cursor != null) {
                list = new ArrayList<FilePathBean>();
                while (cursor.moveToNext()) {
                    FilePathBean item = new FilePathBean();
                    item.rowId = cursor.getLong(cursor.getColumnIndex("a"));
                    item.updateTime = cursor.getLong(cursor.getColumnIndex("f"));
                    list.add(item);
                }
                if (list.size() > 0) {
                    if (list.size() < 10) {
                        TrashPrefs.setCloudId(0L);
                    } else {
                        TrashPrefs.setCloudId(list.get(list.size() - 1).rowId);
                    }
                } else {
                    list = null;
                }
            }
        } catch (Exception e) {
            list = null;
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Falls back to 8, the version passed to the constructor, when the database can't be opened.
     */
    public int getVersion() {
        int version = 8;
        try {
            openDatabase();
            version = database.getVersion();
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * Takes the newest f.f among rows with d=0 (queryType 0), but never returns less than minTime.
     * An empty table makes max() NULL, which getLong reads as 0, so minTime is returned; an error
     * returns minTime too.
     */
    public long getMaxTimestamp() {
        final long minTime = 1446307200001L;
        long rawTime = 0;
        Cursor cursor = null;
        try {
            openDatabase();
            String sql = "SELECT max(f.f) f FROM f WHERE f.d=0";
            cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    rawTime = cursor.getLong(cursor.getColumnIndex("f"));
                }
                // The cursor is closed here and again in finally, which closeCursor allows because
                // it skips closed cursors.
                cursor.close();
            }
        } catch (Exception e1) {
            return minTime;
        }finally {
            closeCursor(cursor);
        }
        return rawTime > minTime ? rawTime : minTime;
    }
}
