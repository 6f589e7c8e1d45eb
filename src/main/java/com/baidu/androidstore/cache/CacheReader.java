/*
 * Reads one disk-cache entry from a DiskLruCache snapshot: the constructor takes an eight-byte
 * cache time from stream 0 and opens the body at stream 1, and read then hands out body bytes. Any
 * failure is stored in error and thrown again by every later read. close releases the snapshot.
 */
package com.baidu.androidstore.cache;

import com.baidu.androidstore.utils.Logger;
import com.jakewharton.disklrucache.DiskLruCache.Snapshot;

import java.io.Closeable;
import java.io.InputStream;

public class CacheReader implements Closeable {
    /**
     * First failure from the constructor or read; once set, read throws it without touching the
     * stream.
     */
    Throwable error;
    private Snapshot snapshot;
    private InputStream stream;
    private long cacheTime;

    public CacheReader(Snapshot snapshot) {
        this.snapshot = snapshot;
        // Cache time
        InputStream in = null;
        try {
            in = snapshot.getInputStream(0);
            byte[] bytes = new byte[8];
            in.read(bytes);
            // The eight header bytes are turned into the stored time by ResponseCache.bytesToLong.
            this.cacheTime = ResponseCache.bytesToLong(bytes);
            Logger.info("ResponseCache", "CacheReader cacheTime:" + cacheTime);
        } catch (Exception e) {
            error = e;
            Logger.warn("ResponseCache", "CacheReader cant get Cache time:" + e.getMessage());
            // Returning here skips opening the body, so stream stays null and read reports this
            // header error instead.
            return;
        } finally {
            if (in != null) {
                IoUtil.closeQuietly(in);
            }
        }
        // Body
        try {
            stream = snapshot.getInputStream(1);
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
            Logger.info("ResponseCache", "CacheReader ctor err:" + e.getMessage());
        }
    }

    public int read(byte[] buffer) throws Throwable {
        if (error != null) {
            Logger.warn("ResponseCache", "error:" + error);
            throw error;
        }
        try {
            return stream.read(buffer);
        } catch (Exception e) {
            error = e;
            Logger.warn("ResponseCache", "CacheReader error:" + e.getMessage());
            // Only the body stream is closed on failure; the snapshot is released by close.
            IoUtil.closeQuietly(this.stream);
            throw error;
        }
    }

    public long getCacheTime() {
        return this.cacheTime;
    }

    @Override
    public void close() {
        if (snapshot != null) snapshot.close();
    }

}
