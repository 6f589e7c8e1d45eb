/*
 * Holds the cleaner's white list in memory, split into four maps by CleanItem.type, and keeps a
 * running total size in TrashPrefs. The singleton fills the maps from WhiteListStore once, when it
 * is first created, without changing the stored total. contains picks the map from the TrashItem's
 * TrashType: a package key for APP_MEM and UNINSTALLED_APP, package plus exact path for
 * APP_TRASH_FILE, and file path for APK_FILE.
 */
package com.baidu.androidstore.clean.junk;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.net.TrashPrefs;
import com.baidu.androidstore.clean.cache.TrashItem;
import com.baidu.androidstore.clean.cache.TrashType;
import com.baidu.androidstore.clean.media.query.WhiteListStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CleanItemCache {

    // 内存缓存--->白名单
    private Map<String, CleanItem> memCache = new HashMap<String, CleanItem>();
    // SD卡残留缓存--->白名单
    private Map<String, List<CleanItem>> trashFileCache = new HashMap<String, List<CleanItem>>();
    // 卸载残留缓存--->白名单
    private Map<String, CleanItem> uninstalledCache = new HashMap<String, CleanItem>();

    /**
     * White-listed APK entries, keyed by file path rather than package, so two APKs of one package
     * are kept apart.
     */
    private Map<String, CleanItem> apkCache = new HashMap<String, CleanItem>();

    private static CleanItemCache instance = null;

    private WhiteListStore provider;

    private CleanItemCache() {
        if (provider == null) {
            provider = WhiteListStore.getInstance();
        }

        if (memCache.isEmpty() && trashFileCache.isEmpty() && uninstalledCache.isEmpty() && apkCache.isEmpty()) {
            loadItems();
        }
    }

    /**
     * Synchronized so that concurrent first calls create one instance and load the white list
     * once.
     */
    public static synchronized CleanItemCache getInstance() {
        if (instance == null) {
            instance = new CleanItemCache();
        }
        return instance;
    }

    /**
     * Sizes are added to the persisted total only when needPersist is set. Types 1 and 3 replace
     * any entry for the same package but still add the size again. Type 2
     * skips duplicate paths and adds no size for them. Other types are dropped and not counted.
     */
    private void addItem(CleanItem cleanTarget, boolean needPersist) {
        if (cleanTarget.type == 1) {
            if (needPersist) addTotalSize(cleanTarget.size);
            memCache.put(cleanTarget.packageName, cleanTarget);
        } else if (cleanTarget.type == 2) {

            List<CleanItem> cleanTargets = trashFileCache.get(cleanTarget.packageName);
            if (cleanTargets != null) {
                boolean found = false;

                for (CleanItem target : cleanTargets) {
                    if (target.path.equals(cleanTarget.path)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    if (needPersist) addTotalSize(cleanTarget.size);
                    cleanTargets.add(cleanTarget);
                }
            } else {
                List<CleanItem> targetList = new ArrayList<CleanItem>();
                if (needPersist) addTotalSize(cleanTarget.size);
                targetList.add(cleanTarget);
                trashFileCache.put(cleanTarget.packageName, targetList);
            }
        } else if (cleanTarget.type == 3) {
            if (needPersist) addTotalSize(cleanTarget.size);
            uninstalledCache.put(cleanTarget.packageName, cleanTarget);
        } else if (cleanTarget.type == 4) {
            if (needPersist) addTotalSize(cleanTarget.size);
            apkCache.put(cleanTarget.path, cleanTarget);
        }
    }

    private void loadItems() {
        // Stored entries are added with needPersist false, so loading leaves the persisted total
        // unchanged.
        List<CleanItem> list = provider.loadWhiteList();
        for (CleanItem item : list) {
            addItem(item, false);
        }
    }

    private void saveTotalSize(long size) {
        TrashPrefs.setTrashWhiteTotal(StoreApplication.getAppContext(), size);
    }

    /**
     * Reads the stored total, using 0 if none is set, adds to it and writes it back; for example,
     * a stored 500 plus 200 saves 700.
     */
    public void addTotalSize(long addSize) {
        long oldSize = TrashPrefs.getTrashWhiteTotal(StoreApplication.getAppContext(), 0L);
        saveTotalSize(oldSize + addSize);
    }

    public boolean contains(TrashItem item) {

        if (item.type == TrashType.APP_MEM) {
            return memCache.containsKey(item.pkgName);
        } else if (item.type == TrashType.APP_TRASH_FILE) {
            // A package with no list, or a list without an equal path, is not white-listed.
            List<CleanItem> cleanTargets = trashFileCache.get(item.pkgName);
            if (cleanTargets == null) {
                return false;
            }
            for (CleanItem target : cleanTargets) {
                if (target.path.equals(item.filePath)) {
                    return true;
                }
            }
            return false;
        } else if (item.type == TrashType.UNINSTALLED_APP) {
            return uninstalledCache.containsKey(item.pkgName);
        } else if (item.type == TrashType.APK_FILE) {
            return apkCache.containsKey(item.filePath);
        }
        // Any other TrashType is never treated as white-listed.
        return false;
    }

}
