/*
 * Lets an app-level merger handle cards of type 10061. It takes the card's first app and the first
 * element of the raw "data" array and passes both to the delegate. Any other card, or one without
 * apps, returns false so the caller keeps it.
 */
package com.baidu.androidstore.ov.parser;

import com.baidu.androidstore.cards.core.parser.CardMerger;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.model.HomeSpecialOv;
import com.baidu.json.JsonObject;

/**
 * app card 适配器
 */
public class AppCardAdapter implements CardMerger<HomeSpecialOv> {

    private CardMerger<AppInfoOv> delegate;

    public AppCardAdapter(CardMerger<AppInfoOv> delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean merge(HomeSpecialOv card, JsonObject raw, boolean cache, boolean first) {
        boolean result = false;
        AppInfoOv app = null;
        if (10061 == card.cardType) {
            if (card.apps != null && card.apps.size() > 0) {
                app = (AppInfoOv) card.apps.get(0);
            }
        }
        if (app != null) {
            // Assumes raw has a non-empty "data" array whenever the card has apps.
            JsonObject data = raw.getArray("data").getObject(0);
            result = delegate.merge(app, data, cache, first);
        }
        return result;
    }
}
