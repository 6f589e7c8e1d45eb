package com.baidu.androidstore.runtimestats;

import com.baidu.androidstore.runtimestats.collector.HttpStatsItem;
import com.baidu.androidstore.runtimestats.collector.MemoryStatsItem;
import com.baidu.androidstore.runtimestats.collector.NetworkStatsItem;
import com.baidu.androidstore.runtimestats.collector.ThreadStatsItem;

/**
 * Resets the singleton's collectors and registers memory, thread, network and HTTP items; clearing
 * first keeps repeated calls from registering duplicates, and the order fixes the field order in
 * the collected JSON.
 */
public class StatsInitializer {

    public static void initStats() {
        RuntimeStats.getInstance().clearItems();
        RuntimeStats.getInstance().register(new MemoryStatsItem("app"));
        RuntimeStats.getInstance().register(new ThreadStatsItem("thread"));
        RuntimeStats.getInstance().register(new NetworkStatsItem("network"));
        RuntimeStats.getInstance().register(new HttpStatsItem("http_engine"));
    }
}
