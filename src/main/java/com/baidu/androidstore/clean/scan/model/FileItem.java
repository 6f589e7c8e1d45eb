/*
 * Mutable record of one file's path, modification time and size; CleanCategory.groupSize sums
 * mSize across folders.
 */
package com.baidu.androidstore.clean.scan.model;

public class FileItem {
    public String mFilePath;
    public long mModifyTime;
    public long mSize;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mFilePath=").append(mFilePath);
        builder.append("; mModifyTime=").append(mModifyTime);
        builder.append("; mSize=").append(mSize);
        return builder.toString();
    }
}
