/*
 * A TrashItem with path, name, description, MIME type, and an item type that starts at 0.
 */
package com.baidu.androidstore.clean.cache;

public class GenericTrashItem extends TrashItem {
    public String path;
    public String name;
    public String description;
    public String mime;
    public int itemType = 0;
}
