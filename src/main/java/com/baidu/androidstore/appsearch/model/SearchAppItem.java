/*
 * Builds a search-result app entry from one JSON object: the same object is parsed for the app's
 * details, then the app name is replaced with its "param" text.
 */
package com.baidu.androidstore.appsearch.model;

import com.baidu.androidstore.model.AppInfoOv;

import org.json.JSONObject;

public class SearchAppItem {
    public int num;
    public AppInfoOv app;
    public boolean selected;

    public static SearchAppItem fromJson(JSONObject jsonObj) {
        SearchAppItem instance = new SearchAppItem();
        instance.num = jsonObj.optInt("num");
        AppInfoOv appInfo = AppInfoOv.fromJson(jsonObj);
        appInfo.setName(jsonObj.optString("param"));
        instance.app = appInfo;
        return instance;
    }
}
