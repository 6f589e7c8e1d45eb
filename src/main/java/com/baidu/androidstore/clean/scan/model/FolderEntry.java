/*
 * Mutable record of one folder and its files; CleanCategory groups these by media type and orders
 * them by mId.
 */
package com.baidu.androidstore.clean.scan.model;

import java.util.Collection;

public class FolderEntry {
    public long mId;
    public String mPath;
    public String mTitle;
    public Collection<FileItem> mSunList;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(mId);
        builder.append("; mPath=").append(mPath);
        builder.append("; mTitle=").append(mTitle);
        // Throws NullPointerException when mSunList is null, whereas groupSize skips null lists.
        builder.append("; mSunList.size=").append(mSunList.size());
        return builder.toString();
    }
}
