/*
 * Gathers scanned trash items into two maps keyed by TrashType and keeps a running byte total for
 * each map. isMediaOrLarge picks the map: a true result puts an item in the "app" map (large,
 * video, image, special-clean and flag-free multi-path items), and a false result puts it in the
 * "non-app" map. addItem and removeItem keep the totals in step with the lists, and recomputeSizes
 * rebuilds both totals from the lists when they drift. loadGroups builds the summary rows from
 * non-app group sizes, and getSelectedItems copies each row's check state down to the non-app
 * items of that type.
 */
package com.baidu.androidstore.clean.cache;

import android.content.Context;
import android.content.res.TypedArray;

import com.baidu.androidstore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class TrashCollector {

    private AtomicLong nonAppBytes = new AtomicLong();
    private AtomicLong appBytes = new AtomicLong();

    private final Map<TrashType, List<TrashItem>> nonAppItems = new HashMap<TrashType, List<TrashItem>>();
    private final Map<TrashType, List<TrashItem>> appItems = new HashMap<TrashType, List<TrashItem>>();

    private boolean scanFinished = false;
    private List<TrashItem> groups = new ArrayList<TrashItem>();

    /**
     * Copies the check state onto every item of one type in the chosen map; an absent type or an
     * empty map changes nothing.
     */
    private void setSelected(boolean isAppCategory, TrashType type, boolean check) {
        Map<TrashType, List<TrashItem>> itemMap = isAppCategory ? appItems : nonAppItems;

        if (!itemMap.isEmpty()) {
            List<TrashItem> sublist = itemMap.get(type);
            if (null != sublist) {
                for (TrashItem item : sublist) {
                    item.selected = check;
                }
            }
        }
    }

    /**
     * Decides the category for both addItem and removeItem, so an item must keep the same type and
     * flags between those calls or removal will search the wrong map. An APP_TRASH_FILE item
     * counts here only if it is a MultiPathTrashItem with flags equal to 0; with any other flags
     * it goes to the non-app map.
     */
    public static boolean isMediaOrLarge(TrashItem item) {
        boolean media = false;
        if (item.type == TrashType.LARGE_FILE
                || item.type == TrashType.VIDEO_FILE
                || item.type == TrashType.IMAGE_FILE
                || item.type == TrashType.SPECIAL_CLEAN) {
            media = true;
        } else if ((item.type == TrashType.APP_TRASH_FILE
                       || item.type == TrashType.UNINSTALLED_APP)
                            && item instanceof MultiPathTrashItem) {
            MultiPathTrashItem multiTrash = (MultiPathTrashItem)item;
            if (multiTrash.flags == 0) {
                media = true;
            }
        }

        return media;
    }

    private void addSize(long size, boolean isAppCategory) {
        if (isAppCategory) {
            appBytes.addAndGet(size);
        } else {
            nonAppBytes.addAndGet(size);
        }
    }

    /**
     * Zeroes both totals first, then sums item sizes per map, so the result matches the lists even
     * after edits that bypassed addSize or subtractSize.
     */
    private void recomputeSizes() {
        appBytes.set(0);
        nonAppBytes.set(0);

        Set<Entry<TrashType, List<TrashItem>>> entries = appItems.entrySet();
        for (Entry<TrashType, List<TrashItem>> entry : entries) {
            List<TrashItem> trashItems = entry.getValue();
            for (TrashItem trashItem : trashItems) {
                appBytes.addAndGet(trashItem.size);
            }
        }

        entries = nonAppItems.entrySet();
        for (Entry<TrashType, List<TrashItem>> entry : entries) {
            List<TrashItem> trashItems = entry.getValue();
            for (TrashItem trashItem : trashItems) {
                nonAppBytes.addAndGet(trashItem.size);
            }
        }
    }

    public long getSize(boolean isAppCategory) {
        return getSizeWithRefresh(isAppCategory, false);
    }

    /**
     * With recompute false this returns the running total kept by addItem and removeItem, without
     * walking the lists.
     */
    public long getSizeWithRefresh(boolean isAppCategory, boolean recompute) {
        if (recompute) {
            recomputeSizes();
        }
        return isAppCategory ? appBytes.get() : nonAppBytes.get();
    }

    /**
     * Icons and titles are read by the same index as TrashManager.groupTypes, so both resource
     * arrays need at least that many entries in matching order. Sizes come from the argument's
     * non-app map, and types whose size is 0 are left out; for example, if only APP_CACHE holds
     * 4096 bytes, the list has one row. The result also replaces the groups field that
     * getSelectedItems reads.
     */
    public List<TrashItem> loadGroups(Context context, TrashCollector collector) {
        TypedArray groupIcons = context.getResources().obtainTypedArray(
                R.array.space_clean_phonejunk_group_icons);
        String[] groupTitles = context.getResources().getStringArray(
                R.array.space_clean_phonejunk_group_titles);

        TrashType[] types = TrashManager.groupTypes;
        groups = new ArrayList<TrashItem>();
        for (int index = 0, count = types.length; index < count; index++) {
            TrashItem trashItem = new TrashItem();
            trashItem.summary = groupTitles[index];
            trashItem.type = types[index];
            trashItem.icon = groupIcons.getDrawable(index);

            long size = collector.getGroupSize(trashItem.type, false);
            trashItem.size = size;
            if (size > 0) {
                groups.add(trashItem);
            }
        }

        // Frees the TypedArray after every drawable has been read from it.
        groupIcons.recycle();
        return groups;
    }

    /**
     * Returns the live list stored in the map, or null when no item of that type was added.
     */
    public List<TrashItem> getItems(TrashType type, boolean isAppCategory) {
        return isAppCategory ? appItems.get(type) : nonAppItems.get(type);
    }

    public Map<TrashType, List<TrashItem>> getAppItems()
    {
        return appItems;
    }

    public void subtractSize(long size, boolean isAppCategory) {
        if (isAppCategory) {
            appBytes.addAndGet(-size);
        } else {
            nonAppBytes.addAndGet(-size);
        }
    }

    /**
     * Sums item sizes on each call rather than using the running totals; an absent or empty list
     * gives 0.
     */
    public long getGroupSize(TrashType type, boolean isAppCategory) {
        long size = 0;
        List<TrashItem> items = getItems(type, isAppCategory);
        if (items != null && !items.isEmpty()) {
            for (TrashItem item : items) {
                size += item.size;
            }
        }
        return size;
    }

    // get trash type selected collect item list
    public List<TrashItem> getSelectedItems() {
        List<TrashItem> selectedTrashItems = new ArrayList<TrashItem>();
        // Only groups built by the last loadGroups are seen here, and only non-app items are
        // updated, so app-map selections are left as they were.
        if (groups != null) {
            // group trash item for non-app type cleaning list
            for (TrashItem group : groups) {
                if (group.selected) {
                    selectedTrashItems.add(group);
                }
                setSelected(false, group.type, group.selected);

            }
        }

        return selectedTrashItems;
    }

    public void setScanFinished(boolean scanFinished) {
        this.scanFinished = scanFinished;
    }

    /**
     * Items with a null reference or a size of 0 or less are rejected, return false and leave both
     * totals unchanged.
     */
    public boolean addItem(TrashItem item) {
        if (null != item && item.size > 0) {
            boolean isAppCategory = isMediaOrLarge(item);
            List<TrashItem> arrayItems;
            // The lock is held on the chosen map, so two first items of one type cannot each
            // create and store their own list.
            synchronized (isAppCategory ? appItems : nonAppItems) {
                arrayItems = getItems(item.type, isAppCategory);
                if (null == arrayItems) {
                    arrayItems = new ArrayList<TrashItem>();
                    if (isAppCategory) {
                        appItems.put(item.type, arrayItems);
                    } else {
                        nonAppItems.put(item.type, arrayItems);
                    }
                }
            }

            // This lock covers the append to this list; the map lookup and insert above hold the map's lock.
            synchronized (arrayItems) {
                arrayItems.add(item);
            }

            addSize(item.size, isAppCategory);
            return true;
        }
        return false;
    }

    /**
     * Walks every list of the chosen map and keeps items whose selected flag is set; the result is
     * a new list, so changing it does not change the maps.
     */
    public List<TrashItem> collectSelected(boolean appCategory) {
        List<TrashItem> items = new ArrayList<TrashItem>();
        Map<TrashType, List<TrashItem>> itemMap = appCategory ? appItems : nonAppItems;
        if (!itemMap.isEmpty()) {
            Set<Entry<TrashType, List<TrashItem>>> entries = itemMap.entrySet();
            for (Entry<TrashType, List<TrashItem>> entry : entries) {
                List<TrashItem> trashItems = entry.getValue();
                for (TrashItem trashItem : trashItems) {
                    if (trashItem.selected) {
                        items.add(trashItem);
                    }
                }
            }
        }

        return items;
    }

    /**
     * Subtracts the size only when the list actually held the item, so removing the same item
     * twice lowers the total once.
     */
    public boolean removeItem(TrashItem item) {
        if (null == item) {
            return false;
        }

        boolean isAppCategory = isMediaOrLarge(item);
        boolean result = false;
        List<TrashItem> arrayItems = isAppCategory ? appItems.get(item.type) : nonAppItems.get(item.type);
        if (null != arrayItems) {
            result = arrayItems.remove(item);
            if (result) {
                subtractSize(item.size, isAppCategory);
            }
        }
        return result;
    }
}
