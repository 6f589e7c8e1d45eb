/*
 * Turns the trash scan result held by TrashManager into the TrashCategory groups shown on the
 * result screen, one group per entry of the group title resource array. Titles, subtitles and
 * icons come from three parallel resource arrays, read once in the constructor and indexed by the
 * same position. buildGroups also refills scannedFiles with every item it places in a group.
 * isAllSelected checks that list, so buildGroups must run first for it to reflect the scan.
 * reportStatistics records one event for the screen plus one for each group whose first selected
 * item has a nonzero size.
 */
package com.baidu.androidstore.clean.ui.spaceclean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;

import com.baidu.androidstore.R;
import com.baidu.androidstore.clean.cache.MultiPathTrashItem;
import com.baidu.androidstore.clean.cache.TrashCategory;
import com.baidu.androidstore.clean.cache.TrashCollector;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashManager;
import com.baidu.androidstore.clean.cache.TrashScanHandler;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.cache.ViewType;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.format.SizeFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("Recycle")
public class ScanResultBuilder {
    /**
     * The application context is kept, so the builder does not hold on to the caller's activity.
     */
    private Context context;
    /**
     * Flat list of every item across all groups from the last buildGroups call; it stays empty
     * until then.
     */
    private List<TrashItem> scannedFiles;
    private String[] groupTitles;
    private String[] groupSubtitles;
    /**
     * Read by index in buildGroups, in the same order as the title and subtitle arrays.
     */
    private TypedArray groupIcons;

    public ScanResultBuilder(Context context) {
        this.scannedFiles = new ArrayList<TrashItem>();
        this.context = context.getApplicationContext();
        groupTitles = context.getResources().getStringArray(
                R.array.space_clean_scanning_group_titles);
        groupSubtitles = context.getResources().getStringArray(
                R.array.space_clean_scanned_group_subtitles);
        groupIcons = context.getResources().obtainTypedArray(
                R.array.space_clean_scanned_group_icons);
    }

    /**
     * Sums the item sizes and puts the formatted total before the title; a null or empty list
     * gives a total of 0. For example, items of 1024 and 2048 bytes give
     * SizeFormatter.format(3072), a space, then the title.
     */
    private String buildGroupTitle(String title, List<TrashItem> items) {
        long size = 0;
        if (null != items) {
            for (TrashItem item : items) {
                size += item.size;
            }
        }
        return SizeFormatter.format(size) + " " + title;
    }

    /**
     * Folds app trash file items into one APP_CACHE parent for each run of equal package names.
     * The parent holds the run as subItems, and its size is the sum of their sizes. Only adjacent
     * items merge, so the input must already be ordered by package: A, A, B gives two parents,
     * while A, B, A gives three. Every item is cast to MultiPathTrashItem, and an empty input
     * gives an empty list.
     */
    private List<TrashItem> groupByPackage(List<TrashItem> items) {
        String previousPkgName = "";
        TrashItem group = null;
        List<TrashItem> results = new ArrayList<TrashItem>();
        List<MultiPathTrashItem> subItems = new ArrayList<MultiPathTrashItem>();
        long size = 0L;
        for (TrashItem item : items) {
            if (!item.pkgName.equals(previousPkgName)) {
                previousPkgName = item.pkgName;
                group = new TrashItem();
                group.selected = false;
                group.pkgName = item.pkgName;
                group.appName = item.appName;
                group.type = TrashType.APP_CACHE;
                results.add(group);
                subItems = new ArrayList<MultiPathTrashItem>();
                size = 0L;
            }
            subItems.add((MultiPathTrashItem)item);
            group.subItems = subItems;
            // The total is recomputed over the whole run after each addition, so the parent's size
            // is right after every step; sizes 10 then 30 set it to 10, then to 40.
            size = 0L;
            for (MultiPathTrashItem subItem : subItems) {
                size += subItem.size;
            }
            group.size = size;
        }
        return results;
    }

    /**
     * Returns null when TrashManager has no scan result; otherwise returns one group per title, in
     * resource order.
     */
    public List<TrashCategory> buildGroups() {
        TrashScanHandler instance = TrashManager.getInstance(context)
                .getScanResult();
        if (null == instance)
            return null;
        scannedFiles.clear();
        TrashCollector collector = instance.getTrashManager();
        Map<TrashType, List<TrashItem>> appItems = new HashMap<TrashType, List<TrashItem>>();
        appItems.putAll(collector.getAppItems());
        List<TrashType> allTypes = new ArrayList<TrashType>();
        allTypes.addAll(Arrays.asList(TrashManager.mediaTypes));
        List<TrashCategory> groups = new ArrayList<TrashCategory>();

        // The subtitle and icon arrays are read with the same i, so they need at least as many
        // entries as the title array.
        int count = groupTitles.length;
        for (int i = 0; i < count; i++) {
            TrashCategory group = new TrashCategory();
            group.setSummary(groupSubtitles[i]);
            group.setIcon(groupIcons.getDrawable(i));
            // ViewType.fromGroup maps the position to the group's view type, which decides below
            // how the group's items are collected.
            group.info = ViewType.fromGroup(i, false);
            List<TrashItem> items = new ArrayList<TrashItem>();
            if (group.info == ViewType.VIEW_PHONE_JUNK) {
                // The phone junk group takes its items straight from the collector instead of from
                // the type map.
                items = collector.loadGroups(context, collector);
                group.setItems(items);
                group.setTitle(buildGroupTitle(groupTitles[i], items));
            } else {
                int typesCount = allTypes.size();
                for (int k = 0; k < typesCount; k++) {
                    TrashType type = allTypes.get(k);
                    // A group gathers the items of every media type whose view type equals its
                    // own, so several trash types can feed one group.
                    if (group.info == ViewType.fromTrashType(type, 0, false)) {
                        List<TrashItem> list = appItems.get(type);
                        if (null != list) {
                            if (type == TrashType.APP_TRASH_FILE) {
                                list = groupByPackage(list);
                            }
                            items.addAll(list);
                        }
                    }
                }
                group.setItems(items);
                group.setTitle(buildGroupTitle(groupTitles[i], items));
            }
            // Every item placed in a group also goes into scannedFiles, which isAllSelected reads.
            scannedFiles.addAll(items);
            groups.add(group);
        }

        return groups;
    }

    /**
     * The screen event is recorded first, even when groups is null or empty.
     */
    public void reportStatistics(Context context, List<TrashCategory> groups) {
        ActionDataManager.putInt(context, 82331580);
        if (null == groups || groups.isEmpty()) {
            return;
        }
        for (TrashCategory group : groups) {
            long selectedSize = 0;
            List<TrashItem> items = group.items;
            if (null != items) {
                // Only the first selected item is added before the loop stops, so a group counts
                // when that item's size is above zero.
                for (TrashItem item : items) {
                    if (item.selected) {
                        selectedSize += item.size;
                        break;
                    }
                }
            }
            if (selectedSize > 0) {
                if (group.info == ViewType.VIEW_PHONE_JUNK) {
                    ActionDataManager.putInt(context, 82331590);
                } else if (group.info == ViewType.VIEW_LARGE_FILE) {
                    ActionDataManager.putInt(context, 82331591);
                } else if (group.info == ViewType.VIEW_APP_CACHE) {
                    ActionDataManager.putInt(context, 82331592);
                } else if (group.info == ViewType.VIEW_SPECIAL_CLEAN) {
                    ActionDataManager.putInt(context, 82331593);
                }
            }
        }
    }

    /**
     * Returns true when scannedFiles is empty, including before buildGroups has filled it.
     */
    public boolean isAllSelected() {
        boolean allSelected = true;
        if (null != scannedFiles) {
            for (TrashItem item : scannedFiles) {
                if (!item.selected) {
                    allSelected = false;
                    break;
                }
            }
        }
        return allSelected;
    }
}
