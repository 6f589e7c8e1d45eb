package com.baidu.androidstore.utils;

public class ArrayUtils {

    /**
     * Grows a requested element count to the next size whose 8-byte elements fill a power-of-two
     * allocation less a 12-byte array header, so that growing arrays waste little memory.
     */
    public static int idealCapacity(int need) {
        for (int i = 4; i < 32; i++) {
            int capacity = ((1 << i) - 12) / 8;
            if (need <= capacity) {
                return capacity;
            }
        }
        return need;
    }
}
