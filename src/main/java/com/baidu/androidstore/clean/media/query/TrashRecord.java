/*
 * Maps each Cursor row to a TrashRecord using eleven columns found by one-letter names, and
 * doubles as a value object whose remaining fields are filled outside this method.
 */
package com.baidu.androidstore.clean.media.query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashRecord {
    public static List<TrashRecord> fromCursor(Cursor cursor) {
        List<TrashRecord> records;
        // Null or empty input yields the immutable Collections.emptyList(); each of the eleven
        // columns must exist or getColumnIndexOrThrow throws IllegalArgumentException.
        if (cursor == null || cursor.getCount() == 0) {
            records = Collections.emptyList();
        } else {
            int typeIdx = cursor.getColumnIndexOrThrow("a");
            int pkgIdx = cursor.getColumnIndexOrThrow("b");
            int nameIdx = cursor.getColumnIndexOrThrow("c");
            int pathIdx = cursor.getColumnIndexOrThrow("d");
            int summaryIdx = cursor.getColumnIndexOrThrow("e");
            int flagsIdx = cursor.getColumnIndexOrThrow("f");
            int levelIdx = cursor.getColumnIndexOrThrow("g");
            int extraIdx = cursor.getColumnIndexOrThrow("h");
            int timestampIdx = cursor.getColumnIndexOrThrow("i");
            int stateIdx = cursor.getColumnIndexOrThrow("j");
            int enabledIdx = cursor.getColumnIndexOrThrow("k");

            records = new ArrayList<TrashRecord>(cursor.getCount());
            TrashRecord record;
            // Iteration starts from the cursor's current position, and the cursor is left open for
            // the caller to close.
            while (cursor.moveToNext()) {
                record = new TrashRecord();
                record.type = cursor.getInt(typeIdx);
                record.pkg = cursor.getString(pkgIdx);
                record.name = cursor.getString(nameIdx);
                record.path = cursor.getString(pathIdx);
                record.summary = cursor.getString(summaryIdx);
                record.flags = cursor.getInt(flagsIdx);
                record.level = cursor.getInt(levelIdx);
                // Unlike ScanRecord's int extra, column h is read here as a String, and column i
                // as a long timestamp.
                record.extra = cursor.getString(extraIdx);
                record.timestamp = cursor.getLong(timestampIdx);
                record.state = cursor.getInt(stateIdx);
                record.enabled = cursor.getInt(enabledIdx);
                records.add(record);
            }
        }
        return records;
    }

    /**
     * lastModified, suffix, md5, totalSize, priority and version are not read by fromCursor and
     * keep their defaults there.
     */
    public long lastModified;

    public int type;

    public String pkg;

    public String name;

    public String path;

    public String suffix;

    public String md5;

    public long totalSize;

    public String summary;

    public String extra;

    public int level;

    public int priority;

    public int flags;

    public long timestamp;

    public int state;

    /**
     * enabled and version both default to 1; fromCursor overwrites enabled but never version.
     */
    public int enabled = 1;

    public int version = 1;

    /**
     * Write side: the values collected from a cloud answer for insertRecords, and the root folder
     * buildPathMap groups the records by.
     */
    public long fileId;

    public String entryName;

    public String pkgHash;

    public int trashType;

    public String description;

    public String altDescription;

    public long updateTime;

    public int queryType;

    public int localeId;

    public int altLocaleId;

    public long descId;

    public String rootDir;

    public TrashRecord() {
        super();
    }

}
