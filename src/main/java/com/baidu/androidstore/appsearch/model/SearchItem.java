/*
 * Parses one search entry from JSON into an item with read-only fields and a mutable display
 * style. fromJson is the only code here that sets the private fields, so an item made with the
 * bare constructor keeps them null or 0.
 */
package com.baidu.androidstore.appsearch.model;

import com.baidu.androidstore.utils.DeviceUtils;

import org.json.JSONObject;

public class SearchItem {

    public SearchItemStyle style;
    public int sortIndex;

    /**
     * The style exists from construction, so fromJson can write into it without a null check.
     */
    public SearchItem() {
        style = new SearchItemStyle();
    }

    public int num;
    private int type;
    private String name;
    private String params;
    private String themeImage;
    private String url;

    public static SearchItem fromJson(JSONObject jsonObj) {
        SearchItem item = new SearchItem();
        // Missing keys give 0 for ints and an empty string for strings, because optInt and
        // optString fall back to defaults instead of throwing.
        item.num = jsonObj.optInt("num");
        item.type = jsonObj.optInt("type");
        item.name = jsonObj.optString("name");
        item.params = jsonObj.optString("params");
        item.themeImage = jsonObj.optString("themeImage");
        item.themeImage = DeviceUtils.normalizeUrl(item.themeImage);
        item.url = jsonObj.optString("url");
        // ext2 is optional; when it is absent, bgColor and subscript stay null instead of becoming
        // empty strings.
        JSONObject ext2JsonObject = jsonObj.optJSONObject("ext2");
        if (ext2JsonObject != null) {
            item.style.bgColor = ext2JsonObject.optString("bgcolor");
            item.style.subscript = ext2JsonObject.optString("subscript");
        }
        return item;
    }

    public int getNum() {
        return num;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    public String getThemeImage() {
        return themeImage;
    }

    public String getUrl() {
        return url;
    }
}
