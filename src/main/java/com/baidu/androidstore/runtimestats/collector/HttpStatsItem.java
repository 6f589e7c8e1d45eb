package com.baidu.androidstore.runtimestats.collector;

import com.baidu.androidstore.http.HttpTaskManager;
import com.baidu.androidstore.runtimestats.StatsInfo;
import com.baidu.androidstore.runtimestats.StatsItem;

/**
 * Reports HttpTaskManager's secondary stats text as a hidden entry and as a JSON string field
 * named http; fillInfo returns true on every call.
 */
public class HttpStatsItem extends StatsItem {


    public HttpStatsItem(String title) {
        super(title);
    }

    @Override
    public boolean fillInfo(StatsInfo info) {
        info.displayText = HttpTaskManager.getInstance().getSecondaryStats();
        info.visible = false;
        // The text is placed between quotes as is; for example "abc" gives "http":"abc".
        info.jsonValue = "\"http\":\"" + info.displayText + "\"";
        return true;
    }
}
