/*
 * Parses a list card with a title, description and uptime. Each "data" element becomes one
 * AppInfoOv, flagged with the card's preloaded value and given its local app status.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AppListCard extends CardItem {
    public String desc;
    public long uptime;
    public List<AppInfoOv> apps;

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;
        title = jsonObject.getStringValue("name");
        desc = jsonObject.getStringValue("desc");
        // uptime is kept as the raw JSON value, with no seconds-to-milliseconds conversion.
        uptime = jsonObject.getLongValue("uptime");
        JsonArray array = jsonObject.getArray("data");
        if (array != null && array.length() > 0) {
            // apps stays null unless data has at least one element, so callers must handle null
            // when parsing fails.
            apps = new ArrayList<>();
            AppInfoOv item;
            for (int i = 0, len = array.length(); i < len; i++) {
                JsonObject subObj = array.getObject(i);
                item = AppInfoOv.fromParser(subObj);
                item.needsUpdate = preloaded;
                ObtainDataUtils.fillAppStatus(context, item);
                apps.add(item);
            }
            if (apps.size() > 0) return true;
            else return false;
        }
        return false;
    }
}
