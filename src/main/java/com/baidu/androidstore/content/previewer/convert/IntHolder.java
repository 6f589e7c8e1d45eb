/*
 * Mutable box holding one int so callers can share and update it.
 */
package com.baidu.androidstore.content.previewer.convert;

/**
 * int值的载体
 */
class IntHolder {
    int value;

    public IntHolder(int value) {
        this.value = value;
    }
}
