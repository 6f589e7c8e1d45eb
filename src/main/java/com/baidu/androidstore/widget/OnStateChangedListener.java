/*
 * Callback receiving a new scroll state as an int code.
 */
package com.baidu.androidstore.widget;

public abstract interface OnStateChangedListener {
    public void onScrollStateChanged(int state);
}
