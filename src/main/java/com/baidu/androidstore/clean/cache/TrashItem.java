/*
 * Holds one scan result, its display data and its selection state, and deletes the file at
 * filePath. Both delete methods use a File-based StorageUtils deletion when storage is usable and
 * the API level is not 19, and a MediaFile-based deletion otherwise. Either way, they then mark
 * the item deleted.
 */
package com.baidu.androidstore.clean.cache;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.androidstore.clean.net.FileDeleter;
import com.baidu.androidstore.clean.net.MediaFile;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class TrashItem implements Serializable {
    public String appName;
    public long size;
    public Drawable icon;
    public String summary;
    public String filePath;
    public String pkgName;

    public TrashType type;
    /**
     * Set to true by both delete methods whether or not the deletion succeeded; nothing here
     * clears it.
     */
    protected boolean deleted;
    /**
     * New items start selected; toggleSelected is the only method here that changes this flag.
     */
    public boolean selected = true;

    public boolean visible = true;

    public boolean hasChildren = false;
    public List<MultiPathTrashItem> subItems;

    public long timestamp;
    public int count;
    public boolean ignored;

    /**
     * An OutOfMemoryError from the MediaFile deletion is caught and printed, so the item is still
     * marked deleted afterwards.
     */
    public void deleteFile() {
        if (StorageUtils.isStorageUsable() && Build.VERSION.SDK_INT != 19) {
            StorageUtils.deleteFile(new File(filePath), null);
        } else {
            try {
                FileDeleter.delete(new MediaFile(filePath));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        deleted = true;
    }

    /**
     * A null or empty suffix falls back to deleteFile; otherwise the suffix goes to whichever
     * StorageUtils deletion the storage and API-level check selects.
     */
    public void deleteWithSuffix(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            deleteFile();
            return;
        }
        if (StorageUtils.isStorageUsable() && Build.VERSION.SDK_INT != 19) {
            StorageUtils.deleteFile(new File(filePath), suffix);
        } else {
            StorageUtils.deleteMediaFile(new MediaFile(filePath), suffix);
        }
        deleted = true;

    }

    /**
     * App-level types (APP_CACHE, APP_TRASH_FILE, SPECIAL_CLEAN) show appName, which may be null;
     * the rest show the last path segment, e.g. "/sdcard/a/b.log" gives "b.log", or "" when
     * filePath is null or empty.
     */
    public String getDisplayName() {
        String displayName;
        if (type == TrashType.APP_CACHE || type == TrashType.APP_TRASH_FILE
                || type == TrashType.SPECIAL_CLEAN) {
            displayName = appName;
        } else {
            displayName = TextUtils.isEmpty(filePath) ? "" : new File(filePath)
                    .getName();
        }
        return displayName;
    }

    public void toggleSelected() {
        selected = !selected;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("TrashItem:").append("type=").append(type)
                .append(",size=").append(size);
        if (appName != null) {
            builder.append(",appName=").append(appName);
        }
        if (filePath != null) {
            builder.append(",filePath=").append(filePath);
        }
        if (pkgName != null) {
            builder.append(",pkgName=").append(pkgName);
        }
        return builder.toString();
    }
}
