/*
 * Base white-list entry whose type chooses the CleanItemCache map it is stored in; toString joins
 * every field except name.
 */
package com.baidu.androidstore.clean.junk;

public abstract class CleanItem {
    public int type; // 类型，决定存入哪个缓存
    public String path; // 路径名字
    public String name;
    public String packageName; // 包名
    public long size; // 文件大小

    @Override
    public String toString() {
        return "type-->" + type + "---path--->" + path + "---pkg--->" + packageName + "---size--->" + size;
    }

}
