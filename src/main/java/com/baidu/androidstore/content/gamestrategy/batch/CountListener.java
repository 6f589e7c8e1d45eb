/*
 * Callback that gets a batch's distinct-item total, then one call per item with its count.
 */
package com.baidu.androidstore.content.gamestrategy.batch;

public interface CountListener<T> {

    void onTotal(int total);

    void onItem(T item, int count);
}
