/*
 * Parses a card with a title, limits on lines and length, and a list of SearchWord blocks built
 * from the "data" array. It always reports success.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.model.SearchWord;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TitledTextCard extends CardItem {

    public int maxLines;
    public int maxLength;
    public List<SearchWord> blocks = new ArrayList<>();

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        super.isParsable(context, jsonObject);

        title = jsonObject.getStringValue("title");
        maxLines = jsonObject.getIntValue("maxLines");
        maxLength = jsonObject.getIntValue("maxLength");

        jsonObject.forEachArray("data", new ElementCallback<JsonObject>() {
            // Element errors are silently ignored here.
            @Override
            public void onError(JsonException e, int index, int length) {
            }

            @Override
            public void onElement(JsonObject jsonObject, int index, int length) {
                SearchWord sw = SearchWord.fromEntry(jsonObject);

                // Entries for which SearchWord.fromEntry returns null are dropped, so blocks may
                // end up empty.
                if (sw != null) blocks.add(sw);
            }
        });

        return true;
    }
}
