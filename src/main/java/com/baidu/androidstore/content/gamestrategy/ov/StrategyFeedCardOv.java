/*
 * Parses a feed card. It reads the feedback flag and turns each entry of the data array into a
 * StrategyItem, keeping only entries that parse and for which IntentValidator.canJumpByType
 * returns false.
 */
package com.baidu.androidstore.content.gamestrategy.ov;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.ui.jump.IntentValidator;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class StrategyFeedCardOv extends CardItem {

    public List<StrategyItem> feedItems = new ArrayList<>();
    public boolean showFeedBack;

    public StrategyFeedCardOv() {
    }

    @Override
    public boolean isParsable(Context context, JsonObject obj) throws JsonException {
        super.isParsable(context, obj);
        // Only the value 1 enables feedback; a missing key or any other number leaves it off.
        showFeedBack = obj.getIntValue("isShowFeedBack") == 1;
        obj.forEachArray("data", new ElementCallback<JsonObject>() {
            @Override
            public void onElement(JsonObject item, int index, int count) {
                StrategyItem feed = StrategyItem.parse(item);
                if (feed != null && !IntentValidator.canJumpByType(feed.action, feed.params)) {
                    feedItems.add(feed);
                }
            }

            @Override
            public void onError(JsonException err, int index, int total) {
            }
        });
        return true;
    }
}
