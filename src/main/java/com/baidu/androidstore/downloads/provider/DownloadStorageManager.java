package com.baidu.androidstore.downloads.provider;

import android.content.Context;

import com.baidu.androidstore.utils.DeviceUtils;

import java.io.File;

/**
 * The folders downloads are written to and the free-space check made before each write.
 */
class DownloadStorageManager {

    private final Context context;

    DownloadStorageManager(Context context) {
        this.context = context;
    }

    /**
     * The public download folder when external storage is mounted, else the app's files folder.
     */
    File getDownloadDataDir() {
        File dir = DeviceUtils.getDownloadDir();
        if (dir == null) {
            dir = new File(context.getFilesDir(), "downloads");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    File getCacheDir() {
        return context.getCacheDir();
    }

    /**
     * Throws 198 (insufficient space) when the folder of the file cannot take bytes more.
     */
    void reserveSpace(int destination, String filename, long bytes) throws DownloadException {
        File dir = new File(filename).getParentFile();
        if (dir != null && dir.getUsableSpace() < bytes) {
            throw new DownloadException(198, "insufficient space for " + filename,
                    new NonRetryableIOException("insufficient space"));
        }
    }

    /**
     * Space is checked, not held, between writes, so nothing is given back after a failed write.
     */
    void releaseSpace(int destination, String filename, long bytes) {
    }

    /**
     * Removes empty files left in the download folder by downloads that never received data.
     */
    void cleanup() {
        File[] files = getDownloadDataDir().listFiles();
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File f : files) {
            if (f.isFile() && f.length() == 0 && now - f.lastModified() > 60000L) {
                f.delete();
            }
        }
    }
}
