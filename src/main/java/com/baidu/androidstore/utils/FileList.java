package com.baidu.androidstore.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Lists directory entries through a native helper. If the library failed to load, that call
 * throws, the error is caught, and the entries are listed through java.io.File instead.
 */
public class FileList {

    private static final String TAG = FileList.class.getSimpleName();

    public FileList(File path) {
        this.path = path.getPath();
    }

    private String path;

    /**
     * One byte array per entry name. Names are decoded with the platform default charset.
     */
    @SuppressWarnings("unused")
    private static native byte[][] nativeFileListByte(String path);

    private String[] listNames(String path) {

        if (TextUtils.isEmpty(path))
            return null;

        String[] _files = null;

        try {

            byte[][] files = nativeFileListByte(path);
            // A null result from native code is treated as zero entries.
            int length = files == null ? 0 : files.length;

            // An empty directory and a failure both give null, never an empty array.
            if (length > 0) {
                _files = new String[length];
                int index = 0;
                for (byte[] file : files) {
                    String fileName = new String(file);
                    Log.d(TAG, "listFile index = " + index + " file = " + fileName);
                    _files[index++] = fileName;
                }
            }
        } catch (Throwable e) {
            Log.d(TAG, "listFile crash: " + e.getMessage());
            // The native helper is not shipped: the names come from java.io.File, empty as null.
            String[] names = new File(path).list();
            _files = names != null && names.length > 0 ? names : null;
        }

        return _files;
    }

    private File[] toFiles(String path, String[] names) {

        File[] files = null;
        if (names != null) {
            files = new File[names.length];
            for (int i = 0; i < files.length; i++) {
                files[i] = new File(path, names[i]);
            }
        }
        return files;
    }

    public File[] listFiles() {

        // An empty path gives null without calling native code.
        return TextUtils.isEmpty(path) ? null : toFiles(path, listNames(path));
    }

    static {
        try {
            System.loadLibrary("filelistbyte");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
