/*
 * Plain mutable holder for one path row with its row id, root path, path, hierarchy, source type
 * and update time; toString prints all six fields.
 */
package com.baidu.androidstore.clean.media.query;

public class FilePathBean {
    public long rowId;

    public String rootPath;

    public String path;

    public int hierarchy;

    public int sourceType;

    public long updateTime;

    @Override
    public String toString() {
        return "FilePathBean [id=" + rowId + ", rootPath=" + rootPath + ", path=" + path
                + ", sourceType=" + sourceType + ", updateTime=" + updateTime + ", hierchy="
                + hierarchy + "]";
    }
}
