/*
 * Callback that receives one scan result, a map from string key to CleanCategory.
 */
package com.baidu.androidstore.clean.scan.model;

import java.util.Map;

public interface ResultListener {
    void onResult(Map<String, CleanCategory> result);
}
