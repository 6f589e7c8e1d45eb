/*
 * Plain mutable record for one scanned file entry, with public fields and a one-line debug string.
 */
package com.baidu.androidstore.clean.scan.model;

import java.util.List;

public class FileEntry {
    public long mId;
    public String mDirPath;
    public int mFileType;
    public String mTitle;
    public String mPkgName;
    public boolean mIsRegular;
    public List<String> mFilePathList;

    @Override
    public String toString() {
        // Leaves out mFilePathList, so the path list never appears in the output.
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(mId);
        builder.append("; mDirPath=").append(mDirPath);
        builder.append("; mFileType=").append(mFileType);
        builder.append("; mTitle=").append(mTitle);
        builder.append("; mPkgName=").append(mPkgName);
        builder.append("; mIsRegular=").append(mIsRegular);
        return builder.toString();
    }
}
