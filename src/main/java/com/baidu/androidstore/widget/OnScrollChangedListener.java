/*
 * Callback receiving a scroll change as horizontal and vertical deltas.
 */
package com.baidu.androidstore.widget;

public abstract interface OnScrollChangedListener {
    void onScrolled(int dx, int dy);
}
