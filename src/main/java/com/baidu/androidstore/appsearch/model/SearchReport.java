/*
 * Collects one search session's report and sends it as a JSON string through ActionDataManager.
 * The timer starts when the object is built, so finish() has to run before toString() or send();
 * until then durationMs stays 0. Each toString() call replaces detailDownloads with the static
 * SearchResultFragment.searchKeywords list, so that field reflects the fragment's shared state at
 * send time.
 */
package com.baidu.androidstore.appsearch.model;

import android.content.Context;

import com.baidu.androidstore.appsearch.SearchResultFragment;
import com.baidu.androidstore.statistics.ActionDataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索行为的报告数据。
 */
public class SearchReport implements Serializable {
    public String keyword;
    public String queryId;

    /**
     * 结果总数。
     */
    public int resultCount;

    /**
     * 时长，从创建本对象到调用 finish() 的间隔。
     */
    public long durationMs;

    /**
     * 当前词。
     */
    public String currentWord;

    /**
     * 搜索请求来源。
     */
    public int source;

    /**
     * 操作记录，每次操作写一条。
     */
    public List<String> actions = new ArrayList<String>();

    /**
     * 下载记录。
     */
    public List<String> downloads = new ArrayList<String>();

    public List<String> detailDownloads = new ArrayList<String>();

    /**
     * Set once at construction, so one report reused for several searches measures from the first.
     */
    private long startTime = System.currentTimeMillis();

    public void finish() {
        durationMs = System.currentTimeMillis() - startTime;
    }

    public void send(Context context) {
        // Stores the JSON text from toString() under a fixed numeric key.
        ActionDataManager.setString(context, 68131068, toString());
    }

    public void addAction(String action) {
        actions.add(action);
    }

    public void addDownload(String download) {
        downloads.add(download);
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            // A null keyword or queryId leaves its key out, since JSONObject.put with a null value
            // removes the key.
            obj.put("wd", keyword);
            obj.put("qid", queryId);
            obj.put("num", resultCount);
            obj.put("time", durationMs);
            obj.put("cwd", currentWord);
            obj.put("from", source);
            // An empty or null list leaves its key out entirely instead of writing an empty array.
            if (actions != null && actions.size() > 0) {
                JSONArray ja = new JSONArray();
                for (String a : actions) {
                    ja.put(a);
                }
                obj.put("act", ja);
            }
            if (downloads != null && downloads.size() > 0) {
                JSONArray ja = new JSONArray();
                for (String d : downloads) {
                    ja.put(d);
                }
                obj.put("downloads", ja);
            }
            // This assigns the shared list itself, so later changes to
            // SearchResultFragment.searchKeywords show up in this field too.
            detailDownloads = SearchResultFragment.searchKeywords;
            if (detailDownloads != null && detailDownloads.size() > 0) {
                JSONArray ja = new JSONArray();
                for (String d : detailDownloads) {
                    ja.put(d);
                }
                obj.put("detail_downloads", ja);
            }
        } catch (JSONException e) {
            // Keys put before the exception stay in the object, so a partial JSON string is still
            // returned.
            e.printStackTrace();
        }
        return obj.toString();
    }

}
