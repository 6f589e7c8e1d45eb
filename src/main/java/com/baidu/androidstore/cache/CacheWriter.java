/*
 * Streams a response body into stream 1 of a DiskLruCache entry through an Editor. Callers write
 * bytes, call commit to publish the entry, then close; close aborts the edit unless editor.commit
 * succeeded. A failure in the constructor or in write is kept in error, removes the key from the
 * cache through removeEntry, and makes commit skip editor.commit.
 */
package com.baidu.androidstore.cache;

import com.baidu.androidstore.utils.Logger;
import com.jakewharton.disklrucache.DiskLruCache;
import com.jakewharton.disklrucache.DiskLruCache.Editor;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class CacheWriter implements Closeable {
    private DiskLruCache cache;
    private String key;
    private Editor editor;
    private OutputStream outputStream;
    /**
     * aborted limits cache.remove to one run; committed tells close whether the edit still needs
     * aborting.
     */
    private boolean aborted = false;
    private boolean committed = false;
    private Throwable error;

    public CacheWriter(Editor editor, DiskLruCache cache, String key) {
        this.editor = editor;
        this.cache = cache;
        this.key = key;
        try {
            outputStream = editor.newOutputStream(1);
        } catch (IOException e) {
            error = e;
            removeEntry();
            e.printStackTrace();
            Logger.info("ResponseCache", "CacheWriter ctor err:" + e.getMessage());
        }
    }

    /**
     * Removal errors are swallowed, and aborted is set even when remove threw, so later calls do
     * not retry.
     */
    private void removeEntry() {
        if (!aborted) {
            try {
                cache.remove(key);
            } catch (Exception ignored) {
            }
            aborted = true;
        }
    }

    public void commit() {
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (Exception ignored) {

            }
            IoUtil.closeQuietly(outputStream);
            // Nulling the stream lets a following close skip a second flush and close.
            outputStream = null;
        }
        if (editor != null && error == null) {
            try {
                Logger.info("ResponseCache", "Writer commit");
                editor.commit();
                committed = true;
            } catch (Exception ignored) {

            }
        }
    }

    public void write(byte[] buffer, int offset, int count) {
        // After a failure, further writes drop their data; removeEntry does nothing after its
        // first run.
        if (error != null) {
            removeEntry();
        } else {
            try {
                outputStream.write(buffer, offset, count);
            } catch (Exception e) {
                this.error = e;
                Logger.warn("ResponseCache", "CacheWriter write error:" + e.getMessage());
                removeEntry();
                IoUtil.closeQuietly(outputStream);
            }
        }

    }

    @Override
    public void close() throws IOException {

        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (Exception ignored) {
            }
            IoUtil.closeQuietly(outputStream);
        }

        // Runs when commit was never called, was skipped because of an error, or editor.commit
        // threw, so the unfinished edit is discarded.
        if (editor != null && !committed) {
            Logger.info("ResponseCache", "Writer abort");
            editor.abort();
        }

    }
}
