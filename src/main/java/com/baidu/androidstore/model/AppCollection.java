/*
 * Holds a list of apps and a map of string keys to integer counts. Each is created empty on first
 * access, so neither getter returns null, and callers change the stored objects directly.
 */
package com.baidu.androidstore.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCollection {
    private List<AppInfoOv> apps;
    private Map<String, Integer> counts;

    public List<AppInfoOv> getApps() {
        if (apps == null) {
            apps = new ArrayList<>();
        }
        return apps;
    }

    public Map<String, Integer> getCounts() {
        if (counts == null) {
            counts = new HashMap<>();
        }
        return counts;
    }
}
