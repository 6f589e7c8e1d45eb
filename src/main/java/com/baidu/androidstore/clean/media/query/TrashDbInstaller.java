/*
 * Installs the bundled CTD asset as the app's CTD database file once per database version, tracked
 * by an int in AntivirusPrefs. The asset is streamed into a temp file in the database directory
 * and then renamed over the target, so the target path only receives a complete copy. The stored
 * version is written only after the rename succeeds.
 */
package com.baidu.androidstore.clean.media.query;

import android.content.Context;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.clean.prefs.AntivirusPrefs;
import com.baidu.androidstore.clean.cache.StorageUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;

public class TrashDbInstaller {

    /**
     * Copy assets/CTD to the database directory.
     */
    public static void installDatabase() {
        File dbFile = null;
        InputStream is = null;
        FileOutputStream os = null;
        Context ctx = StoreApplication.getAppContext();

        // Skip when this database version is already installed
        int code = AntivirusPrefs.getInt(StoreApplication.getAppContext(),
                "oversea_trash_db", -1);
        // Any stored value other than 12, including the -1 default on a first run, triggers a
        // fresh install; a failure leaves the value unchanged, so the next call retries.
        if (code != 12) {
            // Read and copy the file
            File db = ctx.getDatabasePath("CTD");
            File dir = db.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                // Delete the old file
                if (db.isDirectory()) {
                    StorageUtils.deleteDirectory(db, new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Remove all files
                            return true;
                        }
                    });
                } else if (db.exists()) {
                    db.delete();
                }
                // Copy the asset into a temp file, then rename it
                dbFile = File.createTempFile("CTD", null, dir);
                is = ctx.getAssets().open("CTD");
                os = new FileOutputStream(dbFile);

                byte[] buffer = new byte[1024];
                int size;
                while ((size = is.read(buffer)) > 0) {
                    // Copy all data
                    os.write(buffer, 0, size);
                }
                os.flush();
                boolean success = dbFile.renameTo(db);
                if (!success) {
                    throw new RuntimeException("renameTo failed");
                }
                AntivirusPrefs.setInt(ctx, "oversea_trash_db", 12);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(is);
                closeQuietly(os);
                // After a successful rename the temp path no longer exists, so this delete only
                // removes a partial copy left by a failure.
                if (dbFile != null && dbFile.exists()) {
                    dbFile.delete();
                }
            }
        }
    }

    private static void closeQuietly(Closeable cl) {
        if (cl != null) {
            try {
                cl.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
