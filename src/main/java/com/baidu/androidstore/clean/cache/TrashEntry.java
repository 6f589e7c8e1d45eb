/*
 * A TrashItem for one file with path, name, MIME type, size and thumbnail, starting unselected.
 */
package com.baidu.androidstore.clean.cache;

public class TrashEntry extends TrashItem {
    public String path;
    public String name;
    public String mime;
    public long fileSize;
    public String thumbnail;

    public TrashEntry() {
        selected = false;
    }
}
