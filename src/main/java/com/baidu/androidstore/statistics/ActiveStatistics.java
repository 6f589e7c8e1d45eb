/*
 * Builds the periodic "active" record, a snapshot of download and install counters plus
 * per-outcome package-id lists. collect copies every value from the DownloadStatsCounter singleton
 * onto public fields. toJson adds those fields to the base object, turning each String[] into a
 * JSON array. collect must run before toJson, because toJson reads the arrays without null checks.
 */
package com.baidu.androidstore.statistics;

import android.content.Context;

import com.baidu.androidstore.statistics.download.DownloadStatsCounter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveStatistics extends BaseStatistics {
    public int downloadFailed;
    public int downloadSucceed;
    public long downloadSpeed;
    public int downloadClicked;
    public int updateClicked;
    public int downloadSilent;
    public int updateSilent;
    public int downloadSilentClicked;
    public int updateSilentClicked;
    public int wallpaperDownload;
    public int clickedSuccess;
    public int clickedFailed;
    public int silentSuccess;
    public int silentFailed;
    public String[] dPids;
    public String[] dsPids;
    public String[] dfPids;
    public String[] isPids;
    public String[] ifPids;
    public String[] scPids;

    /**
     * A null array throws NullPointerException. toJson only catches JSONException, so the whole
     * serialization would fail.
     */
    private JSONArray toJsonArray(String[] values) {
        JSONArray result = new JSONArray();
        for (String v : values) {
            result.put(v);
        }
        return result;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            // Each key matches its field name exactly.
            object.put("downloadFailed", downloadFailed);
            object.put("downloadSucceed", downloadSucceed);
            object.put("downloadSpeed", downloadSpeed);
            object.put("downloadClicked", downloadClicked);
            object.put("updateClicked", updateClicked);
            object.put("downloadSilent", downloadSilent);
            object.put("updateSilent", updateSilent);
            object.put("downloadSilentClicked", downloadSilentClicked);
            object.put("updateSilentClicked", updateSilentClicked);
            object.put("wallpaperDownload", wallpaperDownload);
            object.put("clickedSuccess", clickedSuccess);
            object.put("clickedFailed", clickedFailed);
            object.put("silentSuccess", silentSuccess);
            object.put("silentFailed", silentFailed);
            object.put("dPids", toJsonArray(dPids));
            object.put("dsPids", toJsonArray(dsPids));
            object.put("dfPids", toJsonArray(dfPids));
            object.put("isPids", toJsonArray(isPids));
            object.put("ifPids", toJsonArray(ifPids));
            object.put("scPids", toJsonArray(scPids));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void collect(Context context) {
        super.collect(context);
        // The values are read at collect time; later counter changes do not affect a record that
        // was already collected.
        DownloadStatsCounter counter = DownloadStatsCounter.getInstance(context);
        downloadFailed = counter.getFailedCount();
        downloadSucceed = counter.getSuccessCount();
        downloadSpeed = counter.getAverageSpeed();
        downloadClicked = counter.getDownloadClickedCount();
        updateClicked = counter.getUpdateClickedCount();
        downloadSilent = counter.getUpdateDownloadCount();
        updateSilent = counter.getUpdateSilentCount();
        downloadSilentClicked = counter.getClickedSilentCount();
        updateSilentClicked = counter.getClickedCount();
        wallpaperDownload = counter.getClickCount();
        clickedSuccess = counter.getClickedSuccessCount();
        clickedFailed = counter.getClickedFailedCount();
        silentSuccess = counter.getSilentSuccessCount();
        silentFailed = counter.getSilentFailedCount();
        // The six id arrays fill "dPids", "dsPids", "dfPids", "isPids", "ifPids" and "scPids" in
        // toJson. Every one of them must be non-null there.
        dPids = counter.getDownloadPids();
        dsPids = counter.getDownloadSuccessPids();
        dfPids = counter.getDownloadFailedPids();
        isPids = counter.getInstallSuccessPids();
        ifPids = counter.getInstallFailedPids();
        scPids = counter.getSilentClickedPids();
    }

    @Override
    String getType() {
        // This tag is written under "type" by BaseStatistics.toJson.
        return "active";
    }
}
