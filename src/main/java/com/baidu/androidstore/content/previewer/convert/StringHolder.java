/*
 * Mutable box holding one String reference that callers can share and reassign.
 */
package com.baidu.androidstore.content.previewer.convert;

/**
 * 字符串值的载体
 */
class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
