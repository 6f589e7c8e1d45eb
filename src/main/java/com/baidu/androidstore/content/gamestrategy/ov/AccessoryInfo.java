/*
 * Builds a small accessory record with a type, description and icon from either of two JSON object
 * kinds, returning null when the input is null or carries no non-empty description.
 */
package com.baidu.androidstore.content.gamestrategy.ov;

import android.text.TextUtils;

import com.baidu.json.JsonObject;

import org.json.JSONObject;

public class AccessoryInfo {
    private int type;
    private String description;
    private String icon;

    /**
     * Reads the three fields from the project JSON type; a non-empty "accessory_desc" is the only
     * gate, so a record with a description but no type or icon is still returned.
     */
    public static AccessoryInfo parse(JsonObject jsonObject) {
        if (jsonObject != null) {
            String desc = jsonObject.getStringValue("accessory_desc");
            if (!TextUtils.isEmpty(desc)) {
                AccessoryInfo accessoryInfo = new AccessoryInfo();
                accessoryInfo.setDescription(desc);
                accessoryInfo.setType(jsonObject.getIntValue("accessory_type"));
                accessoryInfo.setIcon(jsonObject.getStringValue("icon"));
                return accessoryInfo;
            }
        }
        return null;
    }

    /**
     * Mirrors parse for org.json; optString yields an empty string for a missing key, so a missing
     * description returns null, and a missing "accessory_type" leaves type at 0.
     */
    public static AccessoryInfo parseJson(JSONObject jsonObject) {
        if (jsonObject != null) {
            String desc = jsonObject.optString("accessory_desc");
            if (!TextUtils.isEmpty(desc)) {
                AccessoryInfo accessoryInfo = new AccessoryInfo();
                accessoryInfo.setDescription(desc);
                accessoryInfo.setType(jsonObject.optInt("accessory_type"));
                accessoryInfo.setIcon(jsonObject.optString("icon"));
                return accessoryInfo;
            }
        }
        return null;
    }


    public String getDescription() {
        return description;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
