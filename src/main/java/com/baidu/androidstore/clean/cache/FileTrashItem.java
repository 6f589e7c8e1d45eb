/*
 * A TrashItem for an APK file, typed APK_FILE when constructed; FileCacheEntry.toTrashItem fills
 * its fields.
 */
package com.baidu.androidstore.clean.cache;

public class FileTrashItem extends TrashItem {
    public int status;
    public int category;
    public long modifiedTime;
    public String label;

    public FileTrashItem() {
        type = TrashType.APK_FILE;
    }
}
