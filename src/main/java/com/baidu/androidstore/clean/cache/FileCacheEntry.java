/*
 * Caches what is known about one file on disk and converts it into a FileTrashItem for the
 * cleaning list. The converted item starts hidden and unselected, and only the two status cases
 * below make it visible and selected.
 */
package com.baidu.androidstore.clean.cache;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.net.PackageHelper;

import java.io.File;

public class FileCacheEntry {
    public int category;
    public int kind;
    public String label;
    public String path;
    public String pkgName;
    public long size;
    public String summary;
    public long modifiedTime;

    public FileCacheEntry() {

    }

    /**
     * Returns null when path is null, the file no longer exists, or the path is not a regular
     * file, so callers must check the result.
     */
    public FileTrashItem toTrashItem() {
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                FileTrashItem item = new FileTrashItem();
                item.filePath = path;
                item.ignored = false;
                item.status = kind;
                item.category = category;
                item.label = label;
                item.pkgName = pkgName;
                item.appName = summary;
                item.modifiedTime = modifiedTime;
                // An entry stands for exactly one file, so the count is fixed at 1.
                item.count = 1;
                item.size = size;
                item.selected = false;
                // Hidden and unselected unless one of the branches below applies; any other status
                // keeps the item hidden.
                item.visible = false;
                // status 1: no apk info could be read from the file
                if (item.status == 1) {
                    item.selected = true;
                    item.visible = true;
                } else if (pkgName != null
                        && PackageHelper.getPackageInfo(StoreApplication.getAppContext(), pkgName) != null) {
                    // The status is rewritten from kind to 4 when PackageHelper.getPackageInfo
                    // finds the package, and the item is then shown and preselected.
                    item.status = 4;
                    item.selected = true;
                    item.visible = true;
                }
                return item;
            }
        }
        return null;
    }
}
