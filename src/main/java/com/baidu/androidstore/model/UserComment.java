/*
 * Builds a user comment from JSON through two factories, one for org.json and one for
 * com.baidu.json. Both return null for null input or an empty content field.
 */
package com.baidu.androidstore.model;

import android.text.TextUtils;

import com.baidu.json.JsonObject;

import org.json.JSONObject;

public class UserComment {
    private String userName;
    private String content;

    /**
     * userName is optional and becomes an empty string when missing; only content decides whether
     * a comment is created.
     */
    public static UserComment fromJson(JSONObject jsonObject) {
        UserComment comment = null;
        if (jsonObject != null) {
            String content = jsonObject.optString("content");
            if (!TextUtils.isEmpty(content)) {
                comment = new UserComment();
                comment.setContent(content);
                comment.setUserName(jsonObject.optString("userName"));
            }
        }
        return comment;
    }

    /**
     * Follows the same rule as fromJson, reading both keys with getStringValue.
     */
    public static UserComment fromEntry(JsonObject jsonObject) {
        UserComment comment = null;
        if (jsonObject != null) {
            String content = jsonObject.getStringValue("content");
            if (!TextUtils.isEmpty(content)) {
                comment = new UserComment();
                comment.setContent(content);
                comment.setUserName(jsonObject.getStringValue("userName"));
            }
        }
        return comment;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
