/*
 * Loads a page of special collections, optionally filtered by list id, and keeps the reply's items
 * together with paging positions for the next request. Paging state is shared by both phases.
 * onSetup reads the default position, manual position and page size from paging to build the
 * query, and parseResult writes the server's new positions and hasmore flag back into that same
 * object. A caller that passes the PagingConfig from getPaging to the next task continues from the
 * positions the last reply stored.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.model.ActivityOv;
import com.baidu.androidstore.model.PagingConfig;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialCollectionsTask extends JsonHttpTask {

    private final String TAG = "ObtainSpecialCollectionsTask";

    private final List<ActivityOv> items;
    private PagingConfig paging;
    private String listId;
    private final String urlPath = "/Special/GetSpecialCollections";

    public SpecialCollectionsTask(Context context, String listId) {
        super(context);
        this.listId = listId;
        items = new ArrayList();
    }

    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");

        ObtainDataUtils.addCommonHeaders(getContext(), this);
        StringBuffer uri = new StringBuffer(AppConfig.androidAppUrl+urlPath);
        // _branch always follows '?', so every later parameter starts with '&'.
        uri.append('?');
        uri.append("_branch=" + LocaleManager.getCountryCode(getContext()));

        // picsize is sent only when AppConfig.pageIndex is positive.
        if (AppConfig.pageIndex > 0) {
            uri.append('&');
            uri.append("picsize=" + AppConfig.pageIndex);
        }

        if (!TextUtils.isEmpty(listId)) {
            uri.append('&');
            uri.append("list_id=" + listId);
        }

        // Zero values are left out, so an all-zero PagingConfig, like a null one, adds no paging
        // parameters. For example, default 20, manual 3 and size 10 append
        // &default_pos=20&manual_pos=3&limit=10.
        if (null != paging) {
            int start = paging.getDefaultPos();
            if (0 != start) {
                uri.append('&');
                uri.append("default_pos=" + start);
            }

            start = paging.getManualPos();
            if (0 != start) {
                uri.append('&');
                uri.append("manual_pos=" + start);
            }

            int limit = paging.getPageSize();
            if (0 != limit) {
                uri.append('&');
                uri.append("limit=" + limit);
            }
        }

        setUrl(uri.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean fromCache) {
        boolean parsed = false;

        if (!TextUtils.isEmpty(result)) {
            try {
                final JSONObject json = new JSONObject(result);
                int retId = json.getInt("retCode");

                if (0 == retId) {
                    // Creates paging when none was set, so positions from a first reply are kept.
                    // Positions and hasmore are stored before the data check, so they update even
                    // when the reply has no items. optInt and optBoolean give 0 and false for
                    // missing keys.
                    if (null == paging) {
                        paging = new PagingConfig();
                    }
                    paging.setManualPos(json.optInt("manual_pos"));
                    paging.setDefaultPos(json.optInt("default_pos"));
                    paging.setHasMore(json.optBoolean("hasmore"));
                    final JSONArray data = json.optJSONArray("data");

                    if (null != data && 0 < data.length()) {
                        parsed = parseItems(data);
                    }
                }
            } catch (Exception e) {
                Logger.log(TAG, "parseResult - Exception", e);
            }
        }

        return parsed;
    }

    /**
     * Clears earlier items so each page replaces the previous one rather than appending to it.
     * optJSONObject yields null for a non-object element, and that null is passed on to parseJson.
     * Every element still adds one entry.
     */
    private boolean parseItems(JSONArray data) {
        boolean parsed = false;

        if (items.size() > 0) {
            items.clear();
        }
        for (int i = 0, size = data.length(); i < size; i++) {
            JSONObject item = data.optJSONObject(i);
            final ActivityOv activityOv = new ActivityOv();
            activityOv.parseJson(item);
            items.add(activityOv);
        }

        return (items.size() > 0) ? (parsed = true) : parsed;
    }

    public PagingConfig getPaging() {
        return paging;
    }

    public void setPaging(PagingConfig paging) {
        this.paging = paging;
    }

    public List<ActivityOv> getItems() {
        return items;
    }
}
