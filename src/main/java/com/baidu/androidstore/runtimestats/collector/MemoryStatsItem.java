package com.baidu.androidstore.runtimestats.collector;

import com.baidu.androidstore.runtimestats.StatsInfo;
import com.baidu.androidstore.runtimestats.StatsItem;

/**
 * Reports the heap the runtime has claimed against its maximum, in whole megabytes, as text, a
 * percentage and a JSON memory object; fillInfo returns true on every call.
 */
public class MemoryStatsItem extends StatsItem {

    public MemoryStatsItem(String title) {
        super(title);
    }

    @Override
    public boolean fillInfo(StatsInfo info) {
        long maxMem = Runtime.getRuntime().maxMemory();
        long usedMem = Runtime.getRuntime().totalMemory();
        // Integer division truncates, so 1.9 MB shows as 1.
        info.displayText = (usedMem / 1024 / 1024) + " / " + (maxMem / 1024 / 1024);
        // Float division keeps the ratio from truncating to 0; for example 64 MB used of 256 MB
        // gives 25.
        info.percent = (int) ((float) usedMem / maxMem * 100);
        info.jsonValue = "\"memory\":{" +
                "\"usedMem\":\"" + (usedMem / 1024 / 1024) + "m\"," +
                "\"totalMem\":\"" + (maxMem / 1024 / 1024) + "m\"" +
                "}";
        return true;
    }
}
