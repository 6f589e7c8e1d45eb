package com.baidu.androidstore.runtimestats.collector;

import com.baidu.androidstore.runtimestats.StatsInfo;
import com.baidu.androidstore.runtimestats.StatsItem;

/**
 * Counts live threads through Thread.getAllStackTraces and reports the count as hidden text and a
 * JSON string field named thread; fillInfo returns true on every call.
 */
public class ThreadStatsItem extends StatsItem {

    public ThreadStatsItem(String title) {
        super(title);
    }

    @Override
    public boolean fillInfo(StatsInfo info) {
        int count = Thread.getAllStackTraces().size();
        info.visible = false;
        info.displayText = "" + count;
        // For example, 12 threads give "thread":"12".
        info.jsonValue = "\"thread\":\"" + count + "\"";
        return true;
    }
}
