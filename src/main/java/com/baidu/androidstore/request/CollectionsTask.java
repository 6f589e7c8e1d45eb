/*
 * Builds a GET request for a collections list and parses the JSON reply into ResourceInfo entries
 * plus paging state. onSetup assembles the URL from the base app URL, the country code, an
 * optional picsize, an optional list id and the nonzero values in pageInfo. parseResult then
 * writes the server's positions and hasmore flag back into pageInfo and refills the collections
 * list. A caller can pass the PagingConfig from getPageInfo to setPageInfo on a later task, so the
 * returned positions go into the next URL.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.model.ResourceInfo;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: Obtain collections
 */
public class CollectionsTask extends JsonHttpTask {
    private final String collectionsPath = "/Special/GetCollectionsNew";
    private final String logTag = "ObtainH5GameActivityTask";
    /**
     * Same list instance for the task's lifetime; parseCollections clears and refills it, so a
     * reference from getCollections sees each later parse.
     */
    private final List<ResourceInfo> collections;
    /**
     * Null until set by the caller or created by the first parseResult with retCode 0.
     */
    private PagingConfig pageInfo;
    private String listId;

    public CollectionsTask(Context context, String listId) {
        super(context);
        this.listId = listId;
        collections = new ArrayList<ResourceInfo>();
    }

    public PagingConfig getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PagingConfig pageInfo) {
        this.pageInfo = pageInfo;
    }

    public List<ResourceInfo> getCollections() {
        return collections;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuffer url = new StringBuffer();
        url.append(AppConfig.androidAppUrl + collectionsPath);
        url.append('?');
        url.append("_branch=" + LocaleManager.getCountryCode(getContext()));
        // picsize is sent only for a positive pageIndex; for example, pageIndex 2 adds
        // "&picsize=2".
        if (AppConfig.pageIndex > 0) {
            url.append('&');
            url.append("picsize=" + AppConfig.pageIndex);
        }

        if (!TextUtils.isEmpty(listId)) {
            url.append('&');
            url.append("list_id=" + listId);
        }

        // Each paging value is sent only when nonzero; for example, default_pos 0, manual_pos 20
        // and page size 10 add "&manual_pos=20&limit=10".
        if (pageInfo != null) {
            int manualPos = pageInfo.getDefaultPos();
            if (manualPos != 0) {
                url.append('&');
                url.append("default_pos=" + manualPos);
            }
            manualPos = pageInfo.getManualPos();
            if (manualPos != 0) {
                url.append('&');
                url.append("manual_pos=" + manualPos);
            }
            manualPos = pageInfo.getPageSize();
            if (manualPos != 0) {
                url.append('&');
                url.append("limit=" + manualPos);
            }

        }
        setUrl(url.toString());
    }

    /**
     * Replaces the previous contents so the list holds only the latest reply, and returns true
     * when at least one entry was added.
     */
    private boolean parseCollections(JSONArray jsonArray) {
        if (collections.size() > 0) {
            collections.clear();
        }
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject json = jsonArray.optJSONObject(i);
            ResourceInfo resourceInfo = new ResourceInfo();
            resourceInfo.readJson(json);
            collections.add(resourceInfo);
        }
        return collections.size() > 0;
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        if (TextUtils.isEmpty(response))
            return false;
        boolean ret = false;
        // Logs the whole raw reply under logTag.
        Log.d(logTag, response);
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws when retCode is missing; the catch below then leaves the result false.
            if (json.getInt("retCode") == 0) {
                if (pageInfo == null) {
                    pageInfo = new PagingConfig();
                }
                // Paging state is updated before data is checked, so a reply with retCode 0 and no
                // data still changes pageInfo but returns false; missing keys give 0 or false.
                pageInfo.setManualPos(json.optInt("manual_pos"));
                pageInfo.setDefaultPos(json.optInt("default_pos"));
                pageInfo.setHasMore(json.optBoolean("hasmore"));
                JSONArray jsonArray = json.optJSONArray("data");

                // A missing or empty data array leaves collections as the previous parse left it.
                if (jsonArray != null && jsonArray.length() > 0) {
                    ret = parseCollections(jsonArray);
                }
            }
        } catch (Exception e) {
            Logger.log(logTag, "parseResult - Exception", e);
        }
        return ret;
    }

}
