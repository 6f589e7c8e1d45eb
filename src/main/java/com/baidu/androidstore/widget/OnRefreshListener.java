/*
 * Callback whose single method, onBackExhausted, takes no arguments and returns nothing.
 */
package com.baidu.androidstore.widget;

public abstract interface OnRefreshListener {
    void onBackExhausted();
}
