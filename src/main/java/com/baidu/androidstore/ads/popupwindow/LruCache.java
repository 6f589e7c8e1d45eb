package com.baidu.androidstore.ads.popupwindow;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Least-recently-used cache. Each entry counts sizeOf units toward maxSize (1 by default, so
 * maxSize is an entry count), and the eldest entries are evicted once the total exceeds maxSize.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map;

    /** Size of this cache in units. */
    private int size;
    private int maxSize;

    private int putCount;
    private int createCount;
    private int evictionCount;
    private int hitCount;
    private int missCount;

    public LruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument makes iteration follow access order, so every get moves the entry to
        // the end and the eldest entry is the least recently used.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * A negative size would let the running total drift below zero, so it is rejected here.
     */
    private int safeSizeOf(K key, V value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
    }

    protected int sizeOf(K key, V value) {
        return 1;
    }

    public final V get(K key) {

        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V mapValue;
        synchronized (this) {
            mapValue = map.get(key);
            if (mapValue != null) {
                hitCount++;
                return mapValue;
            }
            missCount++;
        }

        // create runs outside the lock, so another thread may store the same key meanwhile. The
        // conflict is resolved below.
        V createdValue = create(key);
        if (createdValue == null) {
            return null;
        }

        synchronized (this) {
            createCount++;
            mapValue = map.put(key, createdValue);

            // The existing value wins. The created value is dropped and reported through
            // entryRemoved with evicted false.
            if (mapValue != null) {
                // There was a conflict so undo that last put
                map.put(key, mapValue);
            } else {
                size += safeSizeOf(key, createdValue);
            }
        }

        if (mapValue != null) {
            entryRemoved(false, key, createdValue, mapValue);
            return mapValue;
        } else {
            trimToSize(maxSize);
            return createdValue;
        }
    }

    protected V create(K key) {
        return null;
    }

    public final V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        V previous;
        synchronized (this) {
            putCount++;
            // The new entry's size is added before the put and the replaced one's is subtracted
            // after, so replacing a key keeps the total exact.
            size += safeSizeOf(key, value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }

        trimToSize(maxSize);
        return previous;
    }

    public void trimToSize(int maxSize) {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                // A negative total, or a nonzero total on an empty map, means sizeOf returned
                // different sizes for the same entry.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize) {
                    break;
                }

                Map.Entry<K, V> toEvict = getEldest();
                // With no eldest entry the loop stops without evicting, so size can stay above
                // maxSize.
                if (toEvict == null) {
                    break;
                }

                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= safeSizeOf(key, value);
                evictionCount++;
            }

            // Called outside the lock, once per evicted entry.
            entryRemoved(true, key, value, null);
        }
    }

    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    // The eldest entry: the map keeps access order, so it is the first; null when empty. (The
    // map's private "header" link that was read here is not there on current platforms.)
    public synchronized Map.Entry<K, V> getEldest() {
        Iterator<Map.Entry<K, V>> entries = map.entrySet().iterator();
        return entries.hasNext() ? entries.next() : null;
    }

    public final synchronized int size() {
        return size;
    }

    @Override
    public synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer division truncates, e.g. 2 hits of 3 accesses gives 66.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format(Locale.US,
                "ExtendedLruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }
}
