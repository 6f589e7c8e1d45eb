/*
 * Parses a card holding a list of video items from a JSON entry, keeping every item that
 * VideoItem.fromEntry accepts.
 */
package com.baidu.androidstore.model;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class VideoSection extends CardItem {
    public List<VideoItem> videos = new ArrayList<>();

    @Override
    public boolean isParsable(Context context, JsonObject entry) {
        boolean result = false;
        try {

            cardType = entry.getIntValue("type");
            title = entry.getStringValue("title");

            JsonArray container = entry.getArray("data");
            int count = container != null ? container.length() : 0;
            for (int i = 0; i < count; i++) {
                VideoItem item = VideoItem.fromEntry(container.getObject(i));
                if (item != null) {
                    videos.add(item);
                }
            }
            if (videos.size() > 1) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
