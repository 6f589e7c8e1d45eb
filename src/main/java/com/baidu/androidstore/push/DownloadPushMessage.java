/*
 * Adds download flags to a notification push and shows it through DownloadPushNotifier.
 * download_now and downloaded_show become true only when the JSON value is exactly 1; a missing
 * key yields optInt's default 0 and so false.
 */
package com.baidu.androidstore.push;

import android.content.Context;

import org.json.JSONObject;

/**
 * 下载指定app扩展消息.
 */
public class DownloadPushMessage extends NotificationPushMessage {
    public boolean downloadNow; // 是否立即下载
    public String downloadNowContent; // 立即下载时通知bar文案
    public boolean downloadedShow; // 为true时检查该app的下载/安装状态

    @Override
    public void handle(Context context) {
        // 显示普通通知信息
        new DownloadPushNotifier(context, this).show();
    }

    @Override
    public void parseJson(JSONObject resObj) {
        super.parseJson(resObj);

        downloadNow = resObj.optInt("download_now") == 1;
        downloadNowContent = resObj.optString("download_now_content");
        downloadedShow = resObj.optInt("downloaded_show") == 1;
    }
}
