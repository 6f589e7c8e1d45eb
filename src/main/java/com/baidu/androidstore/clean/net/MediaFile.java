/*
 * A File subclass whose delete falls back to the MediaStore content provider on API level 19
 * (KitKat). The listing and parent methods return MediaFile objects, so files reached by walking a
 * tree keep this delete behaviour. deleteWithMediaStore first tries a plain delete, then tries to
 * remove the path through the external Files content URI.
 */
package com.baidu.androidstore.clean.net;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.baidu.androidstore.StoreApplication;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MediaFile extends File {

    public MediaFile(File parent, String child) {
        super(parent, child);
    }

    public MediaFile(String pathname) {
        super(pathname);
    }

    /**
     * Turns child names into MediaFile objects under this directory and keeps a null name list as
     * null.
     */
    private File[] listFilesFromNames(String[] names) {
        if (names == null)
            return null;
        int numNames = names.length;
        MediaFile[] files = new MediaFile[numNames];
        for (int i = 0; i < numNames; i++) {
            files[i] = new MediaFile(this, names[i]);
        }
        return files;
    }

    /**
     * Deletes this file, falling back to removing it through the MediaStore
     * when a plain delete fails. A non-empty directory is not deleted.
     * Returns true if the file no longer exists.
     */
    @SuppressLint("NewApi")
    public boolean deleteWithMediaStore() {
        // Only a delete that reports success and leaves nothing behind counts as done here;
        // otherwise the MediaStore path below is tried.
        if (super.delete() && !exists()) {
            return true;
        }
        // A directory that still has entries is never removed through the provider.
        if (isDirectory()) {
            String[] files = list();
            if (files != null && files.length > 0) {
                return false;
            }
        }
        // Rows are matched by exact absolute path in the DATA column.
        String where = MediaStore.MediaColumns.DATA + " = ?";
        String[] selectionArgs = new String[] { getAbsolutePath() };
        ContentValues values = new ContentValues();
        Uri uri = MediaStore.Files.getContentUri("external");
        ContentResolver resolver = StoreApplication.getAppContext().getContentResolver();
        values.put("media_type", 4);
        int num = 0;
        try {
            // The update doubles as a probe: its return count tells whether a row for this path
            // already exists.
            num = resolver.update(uri, values, where, selectionArgs);
        } catch (Exception e) {
            return false;
        }
        try {
            // When no row exists, one is inserted for the path, updated, and deleted through its
            // own URI; when rows exist, they are deleted directly by path.
            if (num == 0) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DATA, getAbsolutePath());
                cv.put("media_type", 4);
                Uri u = resolver.insert(uri, cv);
                values.put("media_type", 4);
                if (u != null) {
                    resolver.update(u, values, null, null);
                    resolver.delete(u, null, null);
                }
            } else {
                resolver.delete(uri, where, selectionArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Success is judged by whether the file still exists, not by the provider's returned
        // counts.
        return !exists();
    }

    @Override
    public boolean delete() {
        // Only API level 19 takes the MediaStore route; every other level uses the plain File
        // delete.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return deleteWithMediaStore();
        } else {
            return super.delete();
        }
    }

    @Override
    public File getParentFile() {
        String p = this.getParent();
        if (p == null)
            return null;
        return new MediaFile(p);
    }

    /**
     * This mirrors File.listFiles but builds MediaFile children, and it returns null both when
     * listing fails and when building the array runs out of memory.
     */
    @Override
    public File[] listFiles() {
        MediaFile[] mediaFiles = null;
        try {
            String[] names = list();
            if (names == null)
                return null;
            int num = names.length;
            mediaFiles = new MediaFile[num];
            for (int i = 0; i < num; i++) {
                mediaFiles[i] = new MediaFile(this, names[i]);
            }
        } catch (OutOfMemoryError e) {
            mediaFiles = null;
        }
        return mediaFiles;
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        File[] files = listFiles();
        if (filter == null || files == null)
            return files;

        List<File> selected = new ArrayList<File>(files.length);
        int num = files.length;
        for (int i = 0; i < num; i++) {
            File file = (File)files[i];
            if (filter.accept(file)) {
                selected.add(file);
            }
        }
        MediaFile[] filted = new MediaFile[selected.size()];
        // Passing a MediaFile[] makes the returned array have that runtime type.
        return (File[])selected.toArray(filted);
    }

    @Override
    public File[] listFiles(FilenameFilter filter) {
        return listFilesFromNames(list(filter));
    }
}
