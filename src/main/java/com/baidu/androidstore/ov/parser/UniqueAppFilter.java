/*
 * Remembers the cache keys of apps seen so far. Used as the matcher in StatusFilter, it reports an
 * app as matching only if its key was already recorded, so the first occurrence is kept and later
 * duplicates are dropped.
 */
package com.baidu.androidstore.ov.parser;

import android.text.TextUtils;

import com.baidu.androidstore.cards.core.parser.DataMatcher;
import com.baidu.androidstore.model.AppInfoOv;

import java.util.HashSet;

/**
 * 唯一app检测
 */
public class UniqueAppFilter implements DataMatcher {
    private HashSet<String> packageNames = new HashSet<>();

    /**
     * Empties the record so the next list starts fresh.
     */
    public void clear() {
        packageNames.clear();
    }

    public void addPackage(AppInfoOv data) {
        if (null != data && !TextUtils.isEmpty(data.getCacheKey())) {
            packageNames.add(data.getCacheKey());
        }
    }

    @Override
    public boolean matches(Object object) {
        return containsOrAdd((AppInfoOv) object);
    }

    public boolean containsOrAdd(AppInfoOv data) {
        boolean exists = packageNames.contains(data.getCacheKey());
        if (!exists) {
            addPackage(data);
        }
        return exists;
    }
}
