package com.baidu.androidstore.statistics.appuse;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage of one installed app, one row of the appuseinfo table: its launch times and used
 * durations, kept as comma-separated text.
 */
public class AppUseRecord {

    static final long A_DAY = 24 * 60 * 60 * 1000L;

    public String appName;
    public String packageName;
    public String versionName;
    public int versionCode;
    public long lastInstalledTime;
    public long lastLaunchedTime;
    public int totalLaunchedTimes;
    public int totalUsedDuration;

    final List<Long> launchHistory = new ArrayList<Long>();
    final List<Long> usedHistory = new ArrayList<Long>();
    long score;

    public void parseLaunchHistory(String text) {
        parse(text, launchHistory);
    }

    public void parseUsedHistory(String text) {
        parse(text, usedHistory);
    }

    public String serializeLaunchHistory() {
        return TextUtils.join(",", launchHistory);
    }

    public String serializeUsedHistory() {
        return TextUtils.join(",", usedHistory);
    }

    /**
     * Each launch of the last 30 days scores 100 for every day it is younger than 30 days, so a
     * launch today adds 3000 and one a week ago 2300.
     */
    public void computeScore() {
        long now = System.currentTimeMillis();
        long total = 0;
        for (long time : launchHistory) {
            long ageDays = (now - time) / A_DAY;
            if (ageDays >= 0 && ageDays < 30) {
                total += (30 - ageDays) * 100;
            }
        }
        score = total;
    }

    int countLaunchesSince(long since) {
        int count = 0;
        for (long time : launchHistory) {
            if (time >= since) {
                count++;
            }
        }
        return count;
    }

    private static void parse(String text, List<Long> into) {
        into.clear();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        for (String item : text.split(",")) {
            try {
                into.add(Long.parseLong(item.trim()));
            } catch (NumberFormatException e) {
                // skip a damaged entry
            }
        }
    }
}
