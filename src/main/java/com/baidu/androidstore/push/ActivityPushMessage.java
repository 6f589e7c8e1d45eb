/*
 * Carries the extra fields of an activity push on top of the common notification message and shows
 * itself through ActivityPushNotifier, which reads activityType, tagType and activityName to pick
 * the page opened on tap.
 */
package com.baidu.androidstore.push;

import android.content.Context;

import org.json.JSONObject;

/**
 * 促销活动扩展消息.
 */
public class ActivityPushMessage extends NotificationPushMessage {
    public int activityType;
    public String activityName;
    public int tagType;
    public String checkTag;

    @Override
    public void handle(Context context) {
        // 显示普通通知信息
        new ActivityPushNotifier(context, this).show();
    }

    @Override
    public void parseJson(JSONObject resObj) {
        super.parseJson(resObj);
        activityType = resObj.optInt("act_type");
        activityName = resObj.optString("act_name");
        tagType = resObj.optInt("tag_type");
        checkTag = resObj.optString("check_tag");
    }
}
