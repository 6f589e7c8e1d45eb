/*
 * Turns one category JSON object into a value whose name, icon and description can be read back.
 * fromJson writes most fields directly, but routes img and icon through their setters.
 * DeviceUtils.normalizeUrl then applies to those two values, whether they come from JSON or from a
 * direct setter call.
 */
package com.baidu.androidstore.model;

import com.baidu.androidstore.utils.DeviceUtils;

import org.json.JSONObject;

/**
 * Every key is read with opt, so missing keys give 0 or "" instead of throwing. img and icon go
 * through setters that apply toImageUrl.
 */
public class CategoryInfo {
    private int id;
    private String name;
    private String groupName;
    private String icon;
    private String image;
    private String desc;
    private int type;

    public static CategoryInfo fromJson(JSONObject jsonObject) {
        CategoryInfo topic = new CategoryInfo();
        topic.desc = jsonObject.optString("desc");
        topic.type = jsonObject.optInt("type");
        // A missing img or icon key reaches the setter as an empty string, not null.
        topic.setImage(jsonObject.optString("img"));
        topic.setIcon(jsonObject.optString("icon"));
        topic.groupName = jsonObject.optString("group_name");
        topic.id = jsonObject.optInt("id");
        topic.name = jsonObject.optString("name");
        return topic;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        // Every stored icon passes through normalizeUrl, so getIcon returns the normalized form
        // and not the raw input.
        this.icon = DeviceUtils.normalizeUrl(icon);
    }

    public String getIcon() {
        return icon;
    }

    public void setImage(String image) {
        this.image = DeviceUtils.normalizeUrl(image);
    }

    public String getDesc() {
        return desc;
    }
}
