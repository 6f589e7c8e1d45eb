package com.baidu.androidstore.runtimestats;

/**
 * Base collector that owns one StatsInfo, created in the constructor with the title as its name,
 * and refills that same object through the subclass's fillInfo on each collect.
 */
public abstract class StatsItem {

    private StatsInfo info;

    public StatsItem(String title) {
        info = createInfo(title);
    }

    public StatsInfo getInfo() {
        return info;
    }

    public StatsInfo createInfo(String title) {
        StatsInfo info = new StatsInfo();
        info.name = title;
        return info;
    }

    public abstract boolean fillInfo(StatsInfo info);

    public boolean collect() {
        return fillInfo(info);
    }
}
