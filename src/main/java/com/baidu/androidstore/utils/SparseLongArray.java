/*
 * Maps int keys to long values with two parallel arrays kept sorted by key, so lookups use a
 * binary search and inserts shift later entries right. put grows the arrays when they are full,
 * get returns a caller-supplied default for absent keys, and copy and clone duplicate both arrays.
 */
package com.baidu.androidstore.utils;

public class SparseLongArray implements Cloneable {

    private int[] keys;
    private long[] values;
    private int size;

    public SparseLongArray() {
        this(10);
    }

    public SparseLongArray(int initialCapacity) {
        initialCapacity = ArrayUtils.idealCapacity(initialCapacity);

        keys = new int[initialCapacity];
        values = new long[initialCapacity];
        size = 0;
    }

    /**
     * Returns the index of key, or the bitwise complement of its insertion point. For keys
     * {2,5,9}, size 3 and key 6: guess 1 (5<6) sets low to 1, guess 2 (9>=6) sets high to 2, and
     * a[2] is not 6, so the result is ~2 = -3.
     */
    private static int binarySearch(int[] a, int start, int len, long key) {
        int high = start + len, low = start - 1, guess;

        while (high - low > 1) {
            guess = (high + low) / 2;

            if (a[guess] < key)
                low = guess;
            else
                high = guess;
        }

        // high still at start+len means every key is smaller, so the insertion point is the end.
        if (high == start + len)
            high = ~(start + len);
        else if (a[high] == key)
            high = high;
        else
            high = ~high;

        return high;
    }

    private void ensureCapacity(int toSize) {
        int newSize = ArrayUtils.idealCapacity(toSize);

        int[] mNewKeys = new int[newSize];
        long[] mNewValues = new long[newSize];

        System.arraycopy(keys, 0, mNewKeys, 0, keys.length);
        System.arraycopy(values, 0, mNewValues, 0, values.length);

        keys = mNewKeys;
        values = mNewValues;
    }

    public long get(int key, long valueIfKeyNotFound) {
        int i = binarySearch(keys, 0, size, key);

        if (i < 0)
            return valueIfKeyNotFound;
        else
            return values[i];
    }


    public SparseLongArray copy() {
        SparseLongArray clone = null;
        try {
            clone = (SparseLongArray) super.clone();
            // super.clone copies size but shares the arrays, so both arrays are cloned to keep the
            // copies independent.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {
            /* Ignore */
        }
        return clone;
    }

    public void put(int key, long value) {
        int i = binarySearch(keys, 0, size, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // Turns the complement back into the insertion index, for example -3 into 2.
            i = ~i;

            if (size >= keys.length)
                ensureCapacity(size + 1);

            if (size - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, size - i);
                System.arraycopy(values, i, values, i + 1, size - i);
            }

            keys[i] = key;
            values[i] = value;
            size++;
        }
    }

    @Override
    public Object clone() {
        return copy();
    }
}
