/*
 * Callback with one no-argument method signalling that something has completed.
 */
package com.baidu.androidstore.widget;

public abstract interface OnCompleteListener {
    void onComplete();
}
