/*
 * A found file's type code, name, path, size and modification time.
 */
package com.baidu.androidstore.tools.clean;

public class TrashItem {
    public int type;
    public String name;
    public String path;
    public long size;
    public long modifiedTime;
}
