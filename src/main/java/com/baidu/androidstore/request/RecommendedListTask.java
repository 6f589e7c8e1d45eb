/*
 * Requests one recommended list by id and turns each entry of the reply's data array into an
 * ActivityOv held in items. The list id is fixed at construction and goes in the URL path, while
 * the country branch goes in the query. items is one final list reused across parses, so callers
 * holding the result of getItems see it cleared and refilled in place by each successful reply.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.util.Log;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendedListTask extends JsonHttpTask {
    final static String TAG = RecommendedListTask.class.getSimpleName();
    private String listId;
    private final List<ActivityOv> items = new ArrayList();
    private final String urlPath = "/Applist/GetRecommendedList";

    public RecommendedListTask(Context context, String listId) {
        super(context);
        this.listId = listId;
    }

    public List<ActivityOv> getItems() {
        return items;
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        // For example, listId "12" gives the base URL plus
        // "/Applist/GetRecommendedList/list_id/12?_branch=" and the country code.
        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl+urlPath);
        url.append("/list_id/").append(listId);
        url.append("?_branch=" + LocaleManager.getCountryCode(getContext()));
        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean fromCache) {
        boolean parsed = false;
        if (null != result) {
            try {
                JSONObject json = new JSONObject(result);
                // getInt throws when retCode is absent, which sends control to the catch block and
                // returns false.
                int retCode = json.getInt("retCode");
                if (0 == retCode) {
                    JSONArray jsonItems = json.optJSONArray("data");

                    if (null != jsonItems) {
                        if (0 == jsonItems.length()) {
                            items.clear();
                        }
                        // An empty data array counts as success with an emptied list, so callers
                        // can tell "no items" apart from a failed request. A missing data array or
                        // a nonzero retCode returns false and leaves items as they were.
                        parsed = (0 < jsonItems.length()) ? parseItems(jsonItems, fromCache) : true;

                    }
                }
            } catch (Exception e) {
                Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
            }
        }
        return parsed;
    }

    /**
     * Clears earlier items before adding, so each reply replaces the list rather than extending
     * it; fromCache plays no part here. Fields missing from an entry fall back to optString's
     * empty string and optInt's zero. A JSONException from a non-object element goes up to
     * parseResult's catch. Returns true once at least one entry is in the list.
     */
    private boolean parseItems(JSONArray data, boolean fromCache) throws JSONException {
        boolean parsed = false;
        if (items.size() > 0) {
            items.clear();
        }
        for (int i = 0, size = data.length(); i < size; i++) {
            JSONObject item = data.getJSONObject(i);
            final ActivityOv activityOv = new ActivityOv();
            activityOv.setActivityId(item.optString("serial"));
            activityOv.setName(item.optString("name"));
            activityOv.setThemeImage(item.optString("img"));
            activityOv.setType(item.optInt("type"));
            items.add(activityOv);
        }

        return (items.size() > 0) ? (parsed = true) : parsed;
    }
}
