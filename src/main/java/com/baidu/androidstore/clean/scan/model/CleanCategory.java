/*
 * Collects one cleaning category's trash items and, for each media type flag, a list of folders,
 * and sums their sizes on demand. The scan adds items and folders. applyFilter may then reorder
 * each type's folders once, using id lists that TrashPrefs.getKeyedString yields for filterSpec.
 * Sizes are recomputed on every call, so they follow later additions.
 */
package com.baidu.androidstore.clean.scan.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.TrashPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("UseSparseArrays")
public class CleanCategory {
    private List<MultiPathTrashItem> items;
    private Map<Integer, List<FolderEntry>> groups;
    private String name;
    /**
     * Set by the first applyFilter call so the reordering runs at most once per instance.
     */
    private AtomicBoolean computed;
    private String filterSpec;

    public CleanCategory(String filter) {
        items = new ArrayList<MultiPathTrashItem>();
        groups = new HashMap<Integer, List<FolderEntry>>();
        computed = new AtomicBoolean(false);
        filterSpec = filter;
    }

    /**
     * Builds a map from type flag to an ordered id list: a string such as "7,3" for a flag becomes
     * [7, 3], and flags with an empty string get no entry.
     */
    private static Map<Integer, List<Integer>> parseFilter(String filter) {
        Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
        String typeFilter = null;
        for (int flag : MediaType.typeFlags()) {
            typeFilter = TrashPrefs.getKeyedString(filter, flag);
            if (TextUtils.isEmpty(typeFilter)) {
                continue;
            }
            String[] ids = typeFilter.split(",");
            if (ids == null) {
                continue;
            }
            Integer[] array = new Integer[ids.length];
            for (int i = 0; i < ids.length; i++) {
                // A blank or non-numeric piece, as in "7,,3", makes parseInt throw
                // NumberFormatException out of applyFilter, with computed already set.
                array[i] = Integer.parseInt(ids[i]);
            }
            map.put(flag, Arrays.asList(array));
        }
        return map;
    }

    /**
     * Sums mSize over every file of every folder of the given type; an unknown type, a null folder
     * or an empty file list adds 0.
     */
    public long groupSize(int type) {
        long size = 0;
        if (groups != null) {
            List<FolderEntry> folders = groups.get(type);
            if (folders != null && !folders.isEmpty()) {
                for (FolderEntry folder : folders) {
                    if (folder != null && folder.mSunList != null
                            && !folder.mSunList.isEmpty()) {
                        for (FileItem item : folder.mSunList) {
                            size += item.mSize;
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Item sizes plus the folder sizes for flags 1, 2 and 4; folders stored under any other key
     * are not counted.
     */
    public long totalSize() {
        long size = itemsSize();
        for (int type : MediaType.typeFlags()) {
            size += groupSize(type);
        }
        return size;
    }

    public long itemsSize() {
        long size = 0;
        if (items != null && !items.isEmpty()) {
            for (MultiPathTrashItem item : items) {
                size += item.size;
            }
        }
        return size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<MultiPathTrashItem> getItems() {
        return items;
    }

    public void addItem(MultiPathTrashItem item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Creates the type's list on first use; a folder added twice is kept twice and counted twice.
     */
    public void addToGroup(int type, FolderEntry folder) {
        List<FolderEntry> list = groups.get(type);
        if (list == null) {
            list = new ArrayList<FolderEntry>();
            groups.put(type, list);
        }
        list.add(folder);
    }

    // Runs once: puts the folders whose ids the filter lists first, in that order,
    // and keeps the remaining folders after them.
    public void applyFilter() {
        // compareAndSet lets only the first caller, on any thread, do the work.
        if (computed.compareAndSet(false, true)) {
            Map<Integer, List<Integer>> order = parseFilter(filterSpec);
            for (int type : MediaType.typeFlags()) {
                List<FolderEntry> unordered = groups.get(type);
                if (unordered == null || unordered.isEmpty()) {
                    continue;
                }
                List<Integer> sequence = order.get(type);
                if (sequence == null || sequence.isEmpty()) {
                    continue;
                }

                // A copy, so matched folders can be removed from it without changing the current
                // list.
                List<FolderEntry> sample = new ArrayList<FolderEntry>();
                sample.addAll(unordered);

                List<FolderEntry> ordered = new ArrayList<FolderEntry>();
                // Example: ids [7, 3] with folders 3, 5 and 7 give 7, 3, then the unlisted 5; ids
                // with no folder are skipped, and a repeated id adds its folder twice.
                for (int i : sequence) {
                    for (FolderEntry e : sample) {
                        if (i == e.mId) {
                            ordered.add(e);
                        }
                    }
                }
                // removeAll relies on equals, which FolderEntry does not override, so folders
                // match by identity.
                sample.removeAll(ordered);
                ordered.addAll(sample);
                groups.put(type, ordered);
            }
        }
    }
}
