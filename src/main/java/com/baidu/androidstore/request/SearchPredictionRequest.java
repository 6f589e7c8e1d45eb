/*
 * Asks the server for search predictions for a keyword and turns the reply into SearchAppItem
 * rows. setKeyword must be called before onSetup, which encodes the keyword into the GET query.
 * parseResult reads the data array, and parseResults appends one row per entry, plus an extra
 * selected row when the first entry has non-null download_inner and package fields.
 */
package com.baidu.androidstore.request;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.baidu.androidstore.appsearch.model.SearchAppItem;
import com.baidu.androidstore.http.HttpMethod;
import com.baidu.androidstore.http.JsonHttpTask;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.LocaleManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPredictionRequest extends JsonHttpTask {
    
    private String keyword;
    
    /**
     * Only ever appended to, so reusing the task accumulates results.
     */
    private List<SearchAppItem> results;
    
    public SearchPredictionRequest(Context context) {
        super(context);
        results = new ArrayList<SearchAppItem>();
    }

    private void parseResults(JSONArray jsonArr) throws JSONException {
        SearchAppItem item;
        int nCount = jsonArr.length();
        JSONObject jsonObject;
        for (int i = 0; i < nCount; i++) {
            jsonObject = jsonArr.getJSONObject(i);
            item = SearchAppItem.fromJson(jsonObject);
            // Only the first entry can become a selected app row, and only when download_inner and
            // package are present and not null; it is parsed a second time so the selected row and
            // the plain row are separate objects.
            if (i == 0 && !jsonObject.isNull("download_inner") && !jsonObject.isNull("package")) {
                SearchAppItem selectedItem = SearchAppItem.fromJson(jsonObject);
                // If applyGooglePlayJson returns false, neither row is added and the first
                // prediction is dropped. Three entries with a qualifying first give four rows: the
                // selected first, the plain first, then the second and third.
                if (ObtainDataUtils.applyGooglePlayJson(selectedItem.app, jsonObject, true)) {
                    ObtainDataUtils.fillAppStatus(getContext(), selectedItem.app);
                    selectedItem.selected = true;
                    results.add(selectedItem);
                    
                    // 首项同时以选中的应用项和普通预测项加入
                    results.add(item);
                }
            } else {
                results.add(item);
            }
        }
    }
    
    public List<SearchAppItem> getResults() {
        return results;
    }
    
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    
    @Override
    protected void onSetup() {
        setMethod(HttpMethod.METHOD_GET);
        addHeader("Accept-Encoding", "gzip");
        
        // 添加通用参数
        ObtainDataUtils.addCommonHeaders(getContext(), this);
        
        StringBuilder url = new StringBuilder(AppConfig.androidAppUrl);
        url.append("/Applist/GetSearchPrediction");
        
        // 拼装参数
        url.append("?_branch=").append(LocaleManager.getCountryCode(getContext()));
        // Uri.encode percent-encodes the keyword, so spaces and non-ASCII text survive in the
        // query.
        url.append("&Input=").append(Uri.encode(keyword));
        if (AppConfig.pageIndex > 0) {
            url.append("&picsize=").append(AppConfig.pageIndex);
        }
        url.append("&new=1");
        setUrl(url.toString());
    }

    @Override
    protected boolean parseResult(String result, boolean isGzip) {
        boolean resultFlag = false;
        if (result != null && results != null) {
            try {
                JSONObject root = new JSONObject(result);
                if (root.getInt("retCode") == 0) {
                    JSONArray jsonArr = root.optJSONArray("data");
                    // A zero retCode with a missing or empty data array still returns true, with
                    // no rows added.
                    if (null != jsonArr && jsonArr.length() > 0) {
                        parseResults(jsonArr);
                    }
                    resultFlag = true;
                }
            } catch (Exception e) {
                Log.e("parseResult_Exception", String.valueOf(e.getMessage()));
            }
        }
        return resultFlag;
    }
}
