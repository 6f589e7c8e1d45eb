/*
 * Parses a server card JSON object into an activity card after the base CardItem check passes. It
 * reads the name, description, images, time window and a follow-up action.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class ActivityCard extends CardItem {

    public String name;
    public String desc;
    public String image;
    public String staleImage;
    public long startTime;
    public long endTime;
    public String moreAction;
    public String moreSerial;

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;
        name = jsonObject.getStringValue("name");
        desc = jsonObject.getStringValue("desc");
        image = DeviceUtils.normalizeUrl(jsonObject.getStringValue("img"));
        staleImage = DeviceUtils.normalizeUrl(jsonObject.getStringValue("stale_image"));
        // The JSON times are multiplied by 1000, so they are read as seconds and stored as
        // milliseconds; for example stime 1500 becomes 1500000.
        startTime = jsonObject.getLongValue("stime") * 1000L;
        endTime = jsonObject.getLongValue("etime") * 1000L;
        moreAction = jsonObject.getStringValue("more_action");
        moreSerial = jsonObject.getStringValue("more_serial");
        return true;
    }
}
