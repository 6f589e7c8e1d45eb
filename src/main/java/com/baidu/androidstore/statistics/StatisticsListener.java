package com.baidu.androidstore.statistics;

public interface StatisticsListener {

    void onTick(long tick);

    void onRefresh();
}
