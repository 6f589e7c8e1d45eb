package com.baidu.androidstore.ads.fb.config;

public class PlacementItem {
    /**
     * Always zero or greater when parsed from the config.
     */
    public int position;

    public long interval; // item interval 间隔

    public long trigger; // trigger 触发值

    public int viewType; // view type
}
