/*
 * Callback that receives per-key values through onValue, and an outcome with an error and an
 * exception through onResult.
 */
package com.baidu.androidstore.content.previewer.convert;

/**
 * 结果回调接口
 */
public interface ResultCallback<K, V> {
    void onValue(K key, V value);

    void onResult(K key, ConvertError error, ConvertException exception);
}
