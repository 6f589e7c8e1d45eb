/*
 * Collects runtime statistics from registered StatsItem collectors and stores them as one JSON
 * object string through ActionDataManager. performStats posts to the main handler, where
 * collectStats asks each item to collect, keeps the infos of the items that succeed and joins
 * their jsonValue fragments inside braces. The lazily created singleton holds the item list;
 * destroy clears it and drops the instance, so the next getInstance call starts with no items.
 */
package com.baidu.androidstore.runtimestats;

import android.content.Context;

import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.ArrayList;
import java.util.List;

public class RuntimeStats {
    private static RuntimeStats instance = null;
    private List<StatsItem> items = new ArrayList<StatsItem>();

    private List<StatsInfo> infos = new ArrayList<StatsInfo>();
    /**
     * Replaced only when performStats gets a non-null context; otherwise the earlier value is
     * used.
     */
    Context context;

    RuntimeStats() {
    }

    public static RuntimeStats getInstance() {
        if (instance == null) {
            instance = new RuntimeStats();
        }
        return instance;
    }

    final void destroy() {
        Logger.log("Runtime:destroy");
        instance = null;
        items.clear();
        infos.clear();
    }

    final String collectStats() {
        // Cleared first, so only the infos from this round are serialised.
        infos.clear();
        for (StatsItem item : items) {
            boolean ok = item.collect();
            if (ok) {
                infos.add(item.getInfo());
            }
        }
        return buildJson();
    }

    private String buildJson() {
        // With fragments "thread":"12" and "http":"x" this yields {"thread":"12","http":"x"}; with
        // no infos it yields {}.
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (StatsInfo info : infos) {
            if (!first) {
                sb.append(",");
            } else {
                first = false;
            }
            sb.append(info.jsonValue);
        }
        sb.append("}");
        Logger.log("Runtime: statsInfo-" + sb.toString());
        return sb.toString();
    }

    public void performStats(
            final Context c, final boolean destroyAfter) {
        Logger.log("Runtime:performStatsRuntimeInfo");
        if (c != null) {
            context = c.getApplicationContext();
        }
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                ActionDataManager.setString(context, 68131230, collectStats());
                if (destroyAfter) {
                    // Runs after the result is stored, so that round's stats are kept before the
                    // singleton is dropped.
                    destroy();
                }
            }
        });
    }


    public void register(StatsItem item) {
        items.add(item);
        Logger.log("Runtime:" + items.size());
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }

    public boolean isInitialized() {
        return instance != null;
    }
}
