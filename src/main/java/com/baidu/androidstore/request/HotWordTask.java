/*
 * Fetches search hot words either for a given list id or from the "/new/1/" endpoint when listId
 * is null, and parses them into SearchItem objects. The constructor enables cached reads and
 * writes, and the same null check on listId picks both the cache file and the URL shape.
 * parseResult accepts only retCode 0 with a non-empty data array and then rebuilds hotWords from
 * it.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.androidstore.appsearch.model.SearchItem;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotWordTask extends JsonHttpTask {
    /**
     * Each call to parseHotWords assigns a new list, so a list obtained earlier from getHotWords
     * is not updated by later parses.
     */
    private List<SearchItem> hotWords;
    private String listId;

    public HotWordTask(Context context, String listId) {
        super(context);
        hotWords = new ArrayList<SearchItem>();
        this.listId = listId;
        setWriteCache(true);
        setReadCache(true);

        // The list request and the "/new/1/" request use separate cache files.
        if (this.listId != null) {
            setDefaultCacheFile("search_hotword_cache");
        } else {
            setDefaultCacheFile("search_hotword_new_cache");
        }
    }

    /**
     * Items whose name is empty are skipped, and the result is true only if at least one named
     * item remains. A non-object entry throws JSONException, which parseResult catches, leaving
     * ret false.
     */
    private boolean parseHotWords(JSONArray jsonArray) throws JSONException {
        hotWords = new ArrayList<SearchItem>();
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            SearchItem searchItem = SearchItem.fromJson(jsonObject);
            if (!TextUtils.isEmpty(searchItem.getName())) {
                hotWords.add(searchItem);
            }
        }
        return hotWords.size() > 0;
    }

    public List<SearchItem> getHotWords() {
        return hotWords;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        // Add common task headers
        ObtainDataUtils.addCommonHeaders(getContext(), this);

        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl);
        url.append("/Applist/GetHotWords");
        // The list variant always sends picsize=4, for example
        // ".../Applist/GetHotWords?_branch=<country>&list_id=7&picsize=4"; the new variant adds
        // picsize only for a positive pageIndex.
        if (listId != null) {
            url.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
            url.append("&list_id=").append(listId);
            url.append("&picsize=4");
        } else {
            url.append("/new/1/");
            url.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
            if (AppConfig.pageIndex > 0) {
                url.append("&picsize=").append(AppConfig.pageIndex);
            }
        }

        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String response, boolean fromCache) {
        boolean ret = false;
        // Only null is rejected here; an empty string reaches the JSONObject constructor, which
        // throws, and the catch returns false.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("retCode") == 0) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        ret = parseHotWords(jsonArray);
                    }
                }
            } catch (Exception e) {
                // String.valueOf keeps a null exception message from failing the log call.
                Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
            }
        }
        return ret;
    }
}
