/*
 * Flattens several app groups into one numbered list. Each added group takes the running total as
 * its offset, and every lookup scans the groups in insertion order to map a flat position back to
 * its group and to its index within that group. A position outside every group gives null from
 * findGroup and getApp, and 0 from getOffsetInGroup.
 */
package com.baidu.androidstore.clean.ui;

import com.baidu.androidstore.appmanager.InstalledAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppGroupList {
    private List<AppGroup> groups = new ArrayList<AppGroup>();
    /**
     * Total apps across all stored groups, which is also the offset the next added group receives.
     */
    private int count = 0;

    public AppGroup findGroup(int appPosition) {
        for (AppGroup ag : groups) {
            if (ag.contains(appPosition)) {
                return ag;
            }
        }
        return null;
    }

    public void clear() {
        groups.clear();
        count = 0;
    }

    public void addGroup(String title, String summary,
                         List<InstalledAppInfo> list) {
        // Null or empty lists are skipped, so no stored group covers zero positions.
        if (list == null || list.size() == 0) {
            return;
        }
        if (title == null) {
            title = "";
        }
        if (summary == null) {
            summary = "";
        }
        // Example: after groups of 4 and 2 apps, count is 6, so a third group starts at position
        // 6.
        AppGroup group = new AppGroup(count, title, summary, list);
        groups.add(group);
        count += list.size();
    }

    public int getCount() {

        return count;

    }

    public InstalledAppInfo getApp(int position) {
        for (AppGroup ag : groups) {
            if (ag.contains(position)) {
                return ag.apps.get(position - ag.offset);
            }
        }
        return null;
    }

    public int getOffsetInGroup(int position) {

        for (AppGroup ag : groups) {
            if (ag.contains(position)) {
                return position - ag.offset;
            }
        }
        return 0;

    }
}
