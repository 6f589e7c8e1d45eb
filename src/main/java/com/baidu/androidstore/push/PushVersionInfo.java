package com.baidu.androidstore.push;

import android.content.Context;

import org.json.JSONObject;

/**
 * Push type 8: the store's own new version. Its notification (UpgradePushNotifier) shows only
 * while the upgrade manager has an upgrade whose version matches this one.
 */
public class PushVersionInfo extends NotificationPushMessage {
    /** The version the push is about; empty matches any. */
    public String version;

    @Override
    public void handle(Context context) {
        new UpgradePushNotifier(context, this).show();
    }

    @Override
    public void parseJson(JSONObject content) {
        super.parseJson(content);
        version = content.optString("version");
    }
}
