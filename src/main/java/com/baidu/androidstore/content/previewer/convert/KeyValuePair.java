/*
 * Mutable pair of two strings, a key and a value, both publicly writable.
 */
package com.baidu.androidstore.content.previewer.convert;

/**
 * 键值对类
 */
class KeyValuePair {
    public String key;
    public String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
