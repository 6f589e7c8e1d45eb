/*
 * A TrashItem that can stand for many files at once. With batchMode set it deletes every non-empty
 * entry of paths itself; without it, it defers to the single-item deletion in TrashItem. The
 * suffix variant chooses between File-based and MediaFile-based deletion through StorageUtils.
 */
package com.baidu.androidstore.clean.cache;

import android.os.Build;
import android.text.TextUtils;

import com.baidu.androidstore.clean.net.FileDeleter;
import com.baidu.androidstore.clean.net.MediaFile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class MultiPathTrashItem extends TrashItem implements Serializable {
    public String path;
    public String title;
    public int kind;
    public int flags;
    public String description;
    public ArrayList<String> paths;
    public boolean batchMode;

    @Override
    public void deleteFile() {
        // With batchMode set and paths null, nothing is deleted and deleted stays unchanged.
        if (batchMode && paths != null) {
            for (String file : paths) {
                if (!TextUtils.isEmpty(file)) {
                    MediaFile mf = new MediaFile(file);
                    FileDeleter.deleteMedia(mf);
                }
            }
            // Set after the loop whatever each FileDeleter.deleteMedia call did, since their
            // results are not checked.
            deleted = true;
        } else if (!batchMode) {
            super.deleteFile();
        }
    }

    @Override
    public void deleteWithSuffix(final String suffix) {
        // An empty or null suffix falls back to plain deleteFile.
        if (TextUtils.isEmpty(suffix)) {
            deleteFile();
            return;
        }

        if (batchMode && paths != null) {
            for (String file : paths) {
                if (!TextUtils.isEmpty(file)) {
                    // Uses File deletion when storage is usable and SDK_INT is anything other than
                    // 0x13; otherwise it deletes through a MediaFile.
                    if (StorageUtils.isStorageUsable() && (Build.VERSION.SDK_INT != 0x13)) {
                        StorageUtils.deleteFile(new File(file), suffix);
                    } else {
                        MediaFile mf = new MediaFile(file);
                        StorageUtils.deleteMediaFile(mf, suffix);
                    }
                }
            }
            deleted = true;
        } else if (!batchMode) {
            super.deleteWithSuffix(suffix);
        }
    }
}
