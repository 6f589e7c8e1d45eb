/*
 * Decides whether the store user guide card appears. It needs the config flag to be on and a
 * stored show count checked against a limit of three, and each time it passes, the count is
 * incremented in preferences.
 */
package com.baidu.androidstore.content.store.cards;

import android.content.Context;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.PrefUtils;
import com.baidu.json.JsonObject;

public class UserGuideCard extends CardItem {
    @Override
    public boolean shouldSkip(JsonObject jsonInfo) {
        Context context = StoreApplication.getAppContext();
        boolean show = AppConfig.getInstance(context).isShowStoreUserGuide() &&
                !PrefUtils.hasCountAtLeast(context,
                        "store_user_guide_show_count", 3);
        if (show) {
            // The count goes up before the parent decides, so it grows even if super.shouldSkip
            // then skips the card.
            PrefUtils.incrementCount(context, "store_user_guide_show_count");
            return super.shouldSkip(jsonInfo);
        } else {
            // Returning true skips the card and leaves the stored count unchanged.
            return true;
        }
    }
}
