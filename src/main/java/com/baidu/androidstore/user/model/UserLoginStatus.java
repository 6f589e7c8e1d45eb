/*
 * Login states decoded by ordinal from the integer login_status in a JSON object.
 */
package com.baidu.androidstore.user.model;

import org.json.JSONObject;

public enum UserLoginStatus {
    UNKNOWN, VISITOR, LOGGED_OUT, LOGGED_ON, UNCERTAIN;

    /**
     * 解析用户的登录状态
     */
    public static UserLoginStatus parseLoginStatus(JSONObject json) {
        final int status = json.optInt("login_status");
        try {
            // A missing login_status reads as 0 and gives UNKNOWN; a negative or too large value
            // such as 7 throws and also gives UNKNOWN.
            return UserLoginStatus.values()[status];
        } catch (Exception ex) {
            return UserLoginStatus.UNKNOWN;
        }
    }

    public boolean isLoggedIn() {
        return this == VISITOR || this == LOGGED_ON;
    }

}
