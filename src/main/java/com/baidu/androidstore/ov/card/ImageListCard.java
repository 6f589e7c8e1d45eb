/*
 * Parses a card holding a category, description and uptime, plus a list of image URLs taken from
 * each "data" element's "img" field.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ImageListCard extends CardItem {

    public String desc;
    public long uptime;
    public String cateName;
    public String cateId;

    public List<String> images;

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;
        desc = jsonObject.getStringValue("desc");
        title = jsonObject.getStringValue("name");
        cateId = jsonObject.getStringValue("cateid");
        cateName = jsonObject.getStringValue("catename");
        uptime = jsonObject.getLongValue("uptime");
        JsonArray array = jsonObject.getArray("data");
        // Fails when data is missing or empty; images stays null in that case.
        if (array != null && array.length() > 0) {
            int size = array.length();
            images = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                JsonObject subObj = array.getObject(i);
                // These URLs are stored as read, without passing through DeviceUtils.normalizeUrl.
                images.add(subObj.getStringValue("img"));
            }
            if (images.size() > 0) return true;
        }
        return false;
    }
}
