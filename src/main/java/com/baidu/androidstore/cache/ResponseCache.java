package com.baidu.androidstore.cache;

import android.content.Context;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Disk LRU cache of GET response bodies, kept in HttpCache on external storage. Each entry, keyed
 * by the MD5 of its URL, holds the time it was written (stream 0, 8 bytes) and the body (stream 1);
 * a reader is only handed out while that time is younger than the request's TTL.
 */
public class ResponseCache {
    private static final String TAG = "ResponseCache";
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 2;
    private static final long MAX_SIZE = 10L * 1024 * 1024;

    private static volatile ResponseCache instance;

    public int hitCount;
    public int missCount;
    private final DiskLruCache diskCache;

    private ResponseCache(DiskLruCache diskCache) {
        this.diskCache = diskCache;
    }

    /**
     * Opens the cache once; without external storage there is no cache and getInstance stays null.
     */
    public static synchronized void init(Context context) {
        if (instance != null || !DeviceUtils.isSdCardAvailable()) {
            return;
        }
        File root = context.getExternalCacheDir();
        if (root == null) {
            return;
        }
        try {
            instance = new ResponseCache(DiskLruCache.open(new File(root, "HttpCache"),
                    APP_VERSION, VALUE_COUNT, MAX_SIZE));
        } catch (IOException e) {
            Logger.warn(TAG, "init err:" + e.getMessage());
        }
    }

    public static ResponseCache getInstance() {
        return instance;
    }

    private static String keyOf(String url) {
        return DeviceUtils.getCacheFileName(url);
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (bytes[i] & 0xff);
        }
        return value;
    }

    static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /**
     * Returns null on a miss, a broken entry or an entry older than ttl; the last two are removed.
     */
    public CacheReader openReader(String url, long ttl) {
        DiskLruCache.Snapshot snapshot;
        try {
            snapshot = diskCache.get(keyOf(url));
        } catch (IOException e) {
            return null;
        }
        if (snapshot == null) {
            return null;
        }
        CacheReader reader = new CacheReader(snapshot);
        long age = System.currentTimeMillis() - reader.getCacheTime();
        if (reader.error != null || age < 0 || age > ttl) {
            Logger.info(TAG, "openReader drop, age:" + age + " ttl:" + ttl);
            reader.close();
            removeEntry(url);
            return null;
        }
        return reader;
    }

    public void releaseReader(CacheReader reader) {
        IoUtil.closeQuietly(reader);
    }

    /**
     * Returns null when the entry is being written by another request or cannot be opened.
     */
    public CacheWriter openWriter(String url, long ttl) {
        String key = keyOf(url);
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            if (editor == null) {
                return null;
            }
            OutputStream out = editor.newOutputStream(0);
            try {
                out.write(longToBytes(System.currentTimeMillis()));
            } finally {
                IoUtil.closeQuietly(out);
            }
            return new CacheWriter(editor, diskCache, key);
        } catch (IOException e) {
            Logger.warn(TAG, "openWriter err:" + e.getMessage());
            if (editor != null) {
                editor.abortUnlessCommitted();
            }
            return null;
        }
    }

    /**
     * Closing aborts a writer that was not committed.
     */
    public void finishWriter(CacheWriter writer) {
        IoUtil.closeQuietly(writer);
    }

    public void removeEntry(String url) {
        try {
            diskCache.remove(keyOf(url));
        } catch (IOException e) {
            Logger.warn(TAG, "remove err:" + e.getMessage());
        }
    }

    public void remove(String url) {
        removeEntry(url);
    }

    /**
     * Deletes every entry; the cache stays open.
     */
    public void clear() {
        try {
            File dir = diskCache.getDirectory();
            long maxSize = diskCache.getMaxSize();
            diskCache.setMaxSize(0);
            diskCache.flush();
            diskCache.setMaxSize(maxSize);
            Logger.info(TAG, "clear " + dir);
        } catch (IOException e) {
            Logger.warn(TAG, "clear err:" + e.getMessage());
        }
    }
}
