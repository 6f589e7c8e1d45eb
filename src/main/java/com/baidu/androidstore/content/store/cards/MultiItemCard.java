/*
 * Parses the JSON "data" array into StoreInfoCard items, forcing a fixed type on each element. The
 * card is accepted only when at least two elements parse; element errors are printed and skipped.
 */
package com.baidu.androidstore.content.store.cards;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.json.ElementCallback;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MultiItemCard extends CardItem {
    public List<StoreInfoCard> items;

    @Override
    public boolean isParsable(final Context context, JsonObject jsonInfo) {
        // The list is recreated on every call, so a repeated parse starts from an empty list.
        items = new ArrayList<StoreInfoCard>();
        jsonInfo.forEachArray("data", new ElementCallback<JsonObject>() {
            @Override
            public void onElement(JsonObject elem, int index, int length) throws JsonException {
                StoreInfoCard card = new StoreInfoCard();

                // force convert type
                elem.putValue("type", 10630);

                if (card.parseWith(context, elem, MultiItemCard.this)) {
                    items.add(card);
                }
            }

            @Override
            public void onError(JsonException exc, int index, int length) {
                exc.printStackTrace();
            }
        });

        // Needs more than one item. One store is not enough: for example, three elements with two
        // failing leave one item, and the card is rejected.
        return items.size() > 1;
    }
}
