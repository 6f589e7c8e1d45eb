/*
 * Turns each row of a query Cursor into a ScanRecord holding that row's eleven columns as public
 * fields. Columns are looked up by their one-letter names once, before the loop, and then read by
 * index for each row.
 */
package com.baidu.androidstore.clean.media.query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScanRecord {
    public static List<ScanRecord> fromCursor(Cursor cursor) {
        List<ScanRecord> records;
        // A null or empty cursor yields Collections.emptyList(), which is immutable, so callers
        // must not add to it; otherwise an ArrayList sized to the row count is returned.
        if (cursor == null || cursor.getCount() == 0) {
            records = Collections.emptyList();
        } else {
            // getColumnIndexOrThrow throws IllegalArgumentException if any of the eleven columns
            // is missing, so the query must select all of them.
            int typeIdx = cursor.getColumnIndexOrThrow("a");
            int pkgIdx = cursor.getColumnIndexOrThrow("b");
            int nameIdx = cursor.getColumnIndexOrThrow("c");
            int pathIdx = cursor.getColumnIndexOrThrow("d");
            int titleIdx = cursor.getColumnIndexOrThrow("e");
            int tagIdx = cursor.getColumnIndexOrThrow("f");
            int countIdx = cursor.getColumnIndexOrThrow("g");
            int levelIdx = cursor.getColumnIndexOrThrow("h");
            int flagsIdx = cursor.getColumnIndexOrThrow("i");
            int extraIdx = cursor.getColumnIndexOrThrow("j");
            int enabledIdx = cursor.getColumnIndexOrThrow("k");

            records = new ArrayList<ScanRecord>(cursor.getCount());
            ScanRecord record;
            // Reading starts from the cursor's current position; the cursor is not closed here and
            // stays the caller's to close.
            while (cursor.moveToNext()) {
                record = new ScanRecord();
                record.type = cursor.getInt(typeIdx);
                record.pkg = cursor.getString(pkgIdx);
                record.name = cursor.getString(nameIdx);
                record.path = cursor.getString(pathIdx);
                record.title = cursor.getString(titleIdx);
                record.tag = cursor.getString(tagIdx);
                record.count = cursor.getInt(countIdx);
                record.level = cursor.getInt(levelIdx);
                record.flags = cursor.getInt(flagsIdx);
                record.extra = cursor.getInt(extraIdx);
                record.enabled = cursor.getInt(enabledIdx);
                records.add(record);
            }
        }
        return records;
    }

    public int type;

    public String pkg;

    public String name;

    public String path;

    public String title;

    public String tag;

    public int count;

    public int level;

    public int flags;

    public int extra;

    /**
     * Defaults to 1 for records built by hand; fromCursor overwrites it with the stored value.
     */
    public int enabled = 1;

    public ScanRecord() {
        super();
    }

}
