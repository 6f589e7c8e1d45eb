/*
 * Builds a card entry from an org.json object by reading its text, image, rank and type fields.
 * When the type is 1 it also parses an embedded app, and it then lets IntentValidator decide
 * whether to drop the entry. Image values that are not already HTTP URLs are expanded under a
 * fixed uploads base.
 */
package com.baidu.androidstore.model;

import android.text.TextUtils;

import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.androidstore.utils.DeviceUtils;

import org.json.JSONObject;

public class CardEntry {
    private String resourceId;
    private String name;
    private String imageUrl;
    private String redot;
    private int type;
    private int dateType;
    private int flags;
    private int rank;
    private String params;
    private Object appInfo;

    /**
     * Returns null for null input. Missing keys fall back to the optString and optInt defaults, an
     * empty string or 0. Type and params must be set before the app parse and the validator check,
     * because both read them.
     */
    public static CardEntry fromJson(JSONObject jsonObject) {
        CardEntry cardEntry = null;
        if (jsonObject != null) {
            cardEntry = new CardEntry();
            cardEntry.params = jsonObject.optString("params");
            cardEntry.setImageUrl(jsonObject.optString("icon"));
            cardEntry.setName(jsonObject.optString("name"));
            cardEntry.setRank(jsonObject.optInt("rank"));
            cardEntry.setRedot(jsonObject.optString("redot"));
            cardEntry.type = jsonObject.optInt("type");
            cardEntry.setResourceId(jsonObject.optString("resource_id"));
            cardEntry.dateType = jsonObject.optInt("date_type");
            final int type = cardEntry.getType();
            switch (type) {
                case 1:
                    // For type 1 the same JSON object also describes the app, so it is parsed
                    // again as AppInfoOv; any other type leaves appInfo null.
                    cardEntry.appInfo = AppInfoOv.fromJson(jsonObject);
                    break;
            }
            // When canJumpByType returns true for this type and params, the whole entry is
            // discarded and null is returned.
            if (IntentValidator.canJumpByType(type, cardEntry.params)) {
                cardEntry = null;
            }
        }
        return cardEntry;
    }

    public int getDateType() {
        return dateType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getParams() {
        return params;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Keeps HTTP URLs, empty values and digits-only values unchanged and treats anything else as a
     * relative path. For example, "icons/a.png" gets the uploads base prepended, while "12345"
     * stays as it is.
     */
    public void setImageUrl(String imageUrl) {
        if (DeviceUtils.isHttpUrl(imageUrl) || TextUtils.isEmpty(imageUrl) || TextUtils.isDigitsOnly(imageUrl)) {
            this.imageUrl = imageUrl;
        } else {
            this.imageUrl = "http://img.appstore.example/public/uploads/" + imageUrl;
        }
    }

    public String getRedot() {
        return redot;
    }

    public void setRedot(String redot) {
        this.redot = redot;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getType() {
        return type;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public Object getAppInfo() {
        return appInfo;
    }
}
