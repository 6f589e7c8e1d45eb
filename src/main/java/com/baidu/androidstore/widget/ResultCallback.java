/*
 * Receives a tag list and success flag; ContentLoader passes null with false on failure.
 */
package com.baidu.androidstore.widget;

import com.baidu.androidstore.model.KeyValue;

import java.util.ArrayList;

public interface ResultCallback {
    public void onResult(ArrayList<KeyValue> tagDetails, boolean success);
}
