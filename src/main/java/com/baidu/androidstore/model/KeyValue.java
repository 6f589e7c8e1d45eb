/*
 * A plain pair of a string key and a string value, with public fields.
 */
package com.baidu.androidstore.model;

public class KeyValue {
    public String key;
    public String value;
}
