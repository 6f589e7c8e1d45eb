/*
 * Decides whether the card of updatable apps should show by comparing the current update packages
 * with the comma-joined list last saved in AppConfig. shouldSkip calls refreshPackageList, which
 * gathers package names from AppManager. It then asks hasNewPackages whether any name is absent
 * from the saved list, and saves the new list only when that is so. The card therefore shows after
 * a change that adds a package, and is skipped otherwise.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appmanager.AppManager;
import com.baidu.androidstore.appmanager.AppUpdateInfo;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.json.JsonObject;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class AppChangeCard extends CardItem {

    /**
     * Joins every key of the map with a trailing comma after each one, so keys a and b give
     * "a,b,". It also adds each key to packageSet as a side effect.
     */
    private static String collectPackageNames(ConcurrentHashMap<String, AppUpdateInfo> infoMap, HashSet<String> packageSet) {
        StringBuilder builder = new StringBuilder();

        for (String packageName : ((AbstractMap<String, AppUpdateInfo>) infoMap).keySet()) {
            builder.append(packageName).append(",");
            packageSet.add(packageName);
        }

        return builder.toString();
    }

    public static boolean refreshPackageList(Context context) {
        ConcurrentHashMap<String, AppUpdateInfo> infoMap = AppManager.getInstance(context).getUpdateApps();

        if (infoMap == null || infoMap.size() <= 0) {
            return false;
        }

        HashSet<String> packages = new HashSet<String>();
        String newList = collectPackageNames(infoMap, packages);
        String oldList = AppConfig.getInstance(context).getUpdateString();
        // The list is saved only when a new package appears, so a shrinking update list keeps the
        // old saved string.
        if (!TextUtils.isEmpty(newList) && hasNewPackages(newList, oldList, packages)) {
            AppConfig.getInstance(context).setUpdateString(newList);
            return true;
        }

        return false;
    }

    private static boolean hasNewPackages(String newList, String oldList, HashSet<String> packages) {
        // A null saved list means nothing was stored yet, so any current list counts as new.
        if (oldList == null) return true;

        // 包列表一样，不需要刷新
        if (TextUtils.equals(newList, oldList)) return false;

        String[] oldSplit = oldList.split(",");

        // 面前已经没有可更新的应用了，返回是否需要刷新的时候，不需要刷新。
        if (packages == null || packages.size() == 0) return false;

        // 没有原始数据，不需要刷新
        if (oldSplit == null) return false;

        HashSet<String> oldSet = new HashSet<String>();
        for (String packageName : oldSplit) {
            oldSet.add(packageName);
        }

        for (String packageName : packages) {
            // 新替代的列表中有一个不在旧列表中，则需要刷新
            if (!oldSet.contains(packageName)) return true;
        }

        return false;
    }

    /**
     * 可更新应用列表没有新的变化时，跳过此Card。
     */
    @Override
    public boolean shouldSkip(JsonObject jsonObject) {
        if (!refreshPackageList(StoreApplication.getAppContext())) {
            return true;
        }

        return super.shouldSkip(jsonObject);
    }
}
