/*
 * Single-method callback signalling completion, carrying no result data.
 */
package com.baidu.androidstore.clean.ui.spaceclean.callback;

public interface DoneListener {
    void onDone();
}
