package com.baidu.androidstore.runtimestats.collector;

import android.net.TrafficStats;

import com.baidu.androidstore.runtimestats.StatsInfo;
import com.baidu.androidstore.runtimestats.StatsItem;
import com.baidu.androidstore.utils.locale.StringFormatter;

/**
 * Reports this app's network traffic in megabytes, both since the first collection and since the
 * counters started, as hidden text and a JSON network object. The first fillInfo call only records
 * a baseline and returns false, so that round adds no entry; later calls report the difference
 * from the baseline. Any exception marks the item failed, and every call after that returns false.
 */
public class NetworkStatsItem extends StatsItem {
    /**
     * Baseline totals in megabytes, recorded on the first call.
     */
    float startRecv;
    float startSend;
    boolean failed = false;
    boolean firstRun = true;

    public NetworkStatsItem(String title) {
        super(title);
    }

    @Override
    public boolean fillInfo(StatsInfo info) {
        if (!failed) {
            try {
                // Counts are read for this app's own uid.
                int uid = android.os.Process.myUid();
                float r, s;
                // Bytes are converted to megabytes; for example 3145728 bytes gives 3.0.
                r = TrafficStats.getUidRxBytes(uid) / 1024f / 1024f;
                s = TrafficStats.getUidTxBytes(uid) / 1024f / 1024f;
                if (firstRun) {
                    startRecv = r;
                    startSend = s;
                    firstRun = false;
                    // Returning false makes collectStats leave this item out of the first round.
                    return false;
                } else {
                    // With a baseline of 2.0 received and 5.5 now, this shows a 3.5M delta
                    // followed by the 5.5M total.
                    info.displayText = "recv/send " +
                            StringFormatter.format("%.1f", r - startRecv) + "M"
                            + "/" + StringFormatter.format("%.1f", s - startSend) + "M"
                            + "   " + String.format("%.1f", r) + "M "
                            + "/" + StringFormatter.format("%.1f", s) + "M";
                    info.visible = false;
                    info.jsonValue = "\"network\":{" +
                            "\"recvSize\":\"" + StringFormatter.format("%.1f", r - startRecv) + "m\"" + "," +
                            "\"sendSize\":\"" + StringFormatter.format("%.1f", s - startSend) + "m\"" + "," +
                            "\"recv\":\"" + StringFormatter.format("%.1f", r) + "m\"" + "," +
                            "\"send\":\"" + StringFormatter.format("%.1f", s) + "m\"" +
                            "}";
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The flag stays set, so no later call reads the counters again.
                failed = true;
            }
        }
        return false;
    }
}
