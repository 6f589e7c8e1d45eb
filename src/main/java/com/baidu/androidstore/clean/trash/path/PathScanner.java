/*
 * Collects the relative, lower-cased paths of the directories just below each storage root into a
 * set and returns them as a list. scan calls traverseEntries, which wraps each storage path in a
 * PathEntry with depth 2, sorts the entries by path and walks each enabled one with walkDirectory.
 * scannedPaths lives on the instance and is only ever added to, so a second scan on the same
 * object also returns the paths found by the first.
 */
package com.baidu.androidstore.clean.trash.path;

import android.content.Context;
import android.os.Environment;

import com.baidu.androidstore.clean.cache.StorageUtils;
import com.baidu.androidstore.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PathScanner {
    private Set<String> scannedPaths = new HashSet<String>();

    /**
     * Lower-casing makes paths that differ only in case count once in the set.
     */
    private void addLowerPath(String path) {
        scannedPaths.add(path.toLowerCase());
    }

    private void traverseEntries(Context context) {
        List<String> pathSetlist = java.util.Arrays.asList(StorageUtils.getStoragePaths(context));
        // Depth 2 lets walkDirectory list a root (depth 0) and record its children, but stops at
        // those children (depth 1, since 1 + 1 >= 2), so only direct subdirectories are recorded.
        List<PathEntry> entries = createEntries(pathSetlist, 2);
        if (entries == null) {
            return;
        }
        Collections.sort(entries, new Comparator<PathEntry>() {
            @Override
            public int compare(PathEntry lhs, PathEntry rhs) {
                return lhs.path.compareTo(rhs.path);
            }
        });
        for (int i = 0; i < entries.size(); ++i) {
            PathEntry entry = entries.get(i);
            if (!entry.enabled) {
                continue;
            }
            File folder = new File(entry.path);
            // offset is the length of the prefix cut from each found path. Normally it is the root
            // itself, so root /storage/emulated/0 and child /storage/emulated/0/DCIM give /DCIM.
            // For a root under /Android/data the cut is the external storage directory instead, so
            // /storage/emulated/0/Android/data/com.app yields /Android/data/com.app, which is
            // stored lower-case.
            int offset = folder.getAbsolutePath().length();
            if (entry.path.contains("/Android/data")) {
                File path = Environment.getExternalStorageDirectory();
                offset = path.getPath().length();
            }
            walkDirectory(folder, 0, entry.depth, offset);
        }
    }


    public List<String> scan(Context context) {
        // collect the sub-directories of every storage path
        traverseEntries(context);
        // make a copy of the result
        return new ArrayList<String>(scannedPaths);
    }

    protected List<PathEntry> createEntries(List<String> pathset, int depth) {
        if (pathset == null || pathset.isEmpty()) {
            return null;
        }
        List<PathEntry> retval = new ArrayList<PathEntry>();
        for (String path : pathset) {
            PathEntry entry = new PathEntry(this);
            entry.path = path;
            entry.depth = depth;
            entry.enabled = true;
            retval.add(entry);
        }
        return retval;
    }

    public void walkDirectory(File path, int depth, int max, int offset) {
        if (path.isFile()) {
            return; // only directories are walked
        }
        if (depth + 1 >= max) {
            return; // reach max depth, stop scan
        }
        File[] files = null;
        try {
            files = path.listFiles();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (files == null || files.length <= 0) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                Logger.debug("TraversalSDPathTask", "subFile isFile");
                continue;
            } else {
                String relative = file.getAbsolutePath().substring(offset);
                addLowerPath(relative);
                walkDirectory(file, depth + 1, max, offset);
            }
        }
    }
}
