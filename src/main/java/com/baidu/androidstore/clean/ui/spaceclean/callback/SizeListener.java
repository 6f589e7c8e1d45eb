/*
 * Single-method callback that receives a computed size as a long.
 */
package com.baidu.androidstore.clean.ui.spaceclean.callback;

public interface SizeListener {
    void onSizeComputed(long size);
}
