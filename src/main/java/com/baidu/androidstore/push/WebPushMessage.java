/*
 * Adds a web page target to a notification push and shows it through WebPushNotifier.
 * other_browser equal to 1 sets openInOtherBrowser; any other or missing value selects the in-app
 * pages chosen by msgType.
 */
package com.baidu.androidstore.push;

import android.content.Context;

import org.json.JSONObject;

/**
 * 网页扩展消息.
 */
public class WebPushMessage extends NotificationPushMessage {
    public String webUrl;
    public String webTitle;
    public boolean openInOtherBrowser; // 点击是否拉取第三方浏览器打开

    @Override
    public void handle(Context context) {
        // 显示普通通知信息
        new WebPushNotifier(context, this).show();
    }

    @Override
    public void parseJson(JSONObject resObj) {
        super.parseJson(resObj);

        webUrl = resObj.optString("web_url");
        webTitle = resObj.optString("web_title");
        openInOtherBrowser = resObj.optInt("other_browser") == 1;
    }
}
