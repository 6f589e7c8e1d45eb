/*
 * Maps trash-file rows from a Cursor to TrashFile objects, optionally dropping rows that a Filter
 * matches. The class also serves as a plain value object whose other fields are filled elsewhere.
 * Package names are held as one string joined by '+' and split back by getPackageNames.
 */
package com.baidu.androidstore.clean.media.query;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrashFile {

    public static List<TrashFile> fromCursorFiltered(Cursor cursor,
            Filter<TrashFile> filter) {
        List<TrashFile> trashFiles;
        // Null or empty input returns the immutable Collections.emptyList(); columns b and g are
        // not read by this method.
        if (cursor == null || cursor.getCount() == 0) {
            trashFiles = Collections.emptyList();
        } else {
            int sourceIdIdx = cursor
                    .getColumnIndexOrThrow("a");
            int packagesIdx = cursor
                    .getColumnIndexOrThrow("c");
            int rootPathIdx = cursor
                    .getColumnIndexOrThrow("d");
            int pathIdx = cursor.getColumnIndexOrThrow("e");
            int nameIdx = cursor.getColumnIndexOrThrow("f");
            int flagsIdx = cursor
                    .getColumnIndexOrThrow("h");
            int sizeIdx = cursor.getColumnIndexOrThrow("i");

            trashFiles = new ArrayList<TrashFile>(cursor.getCount());
            TrashFile node;
            while (cursor.moveToNext()) {
                node = new TrashFile();
                node.sourceId = cursor.getInt(sourceIdIdx);
                node.packages = cursor.getString(packagesIdx);
                node.rootPath = cursor.getString(rootPathIdx);
                node.path = cursor.getString(pathIdx);
                node.name = cursor.getString(nameIdx);
                node.flags = cursor.getInt(flagsIdx);
                node.size = cursor.getLong(sizeIdx);
                // The filter marks rows to exclude: true skips the row, and a null filter keeps
                // every row. The list is still sized for the full row count.
                if (filter != null && filter.test(node)) {
                    continue;
                }
                trashFiles.add(node);
            }
        }
        return trashFiles;
    }

    public int sourceId;

    public String packages;

    public String rootPath;

    public String path;

    public String name;

    /**
     * md5, level and updateTime are not set by fromCursorFiltered and keep their defaults there.
     */
    public String md5;

    public int flags;

    public long size;

    public int level;

    public long updateTime;

    public int enabled = 1;;

    /**
     * Write side: the values collected from a cloud answer for insertFiles, and the root folder
     * buildPathMap groups the files by.
     */
    public long fileId;

    public String entryName;

    public String pkgHash;

    public int trashType;

    public String label;

    public int queryType;

    public int flag;

    public String rootDir;

    public TrashFile() {
        super();
    }

    /**
     * Splits on a literal '+' (the character class avoids its regex meaning), so "a+b" gives ["a",
     * "b"]; packages must be non-null.
     */
    public String[] getPackageNames() {
        return this.packages.split("[+]");
    }

}
