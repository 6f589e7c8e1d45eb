/*
 * Adds the target package name and version code to a notification push; handle runs
 * UpdatePushNotifier.process, which drops the push when packageName is empty or the package has no
 * install record.
 */
package com.baidu.androidstore.push;

import android.content.Context;

import org.json.JSONObject;

/**
 * 指定app更新扩展消息.
 */
public class UpdatePushMessage extends NotificationPushMessage {
    public String packageName;  // 包名
    public int versionCode; // 版本号

    @Override
    public void handle(Context context) {
        // 显示普通通知信息
        new UpdatePushNotifier(context, this).process();
    }

    @Override
    public void parseJson(JSONObject resObj) {
        super.parseJson(resObj);

        packageName = resObj.optString("packageName");
        versionCode = resObj.optInt("versionCode");
    }
}
