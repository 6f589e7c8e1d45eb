/*
 * Parses a storage-cleaning prompt card with an icon and a free-space percentage threshold. The
 * card is skipped unless FastCleanManager reports space below the threshold and the prompt was not
 * shown within the last day.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.clean.ui.fastclean.FastCleanManager;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class CleanCard extends CardItem {
    public String icon;
    public int percent;

    /**
     * Stores percent in FastCleanManager as its notify percent before checking, so every call
     * changes that shared setting.
     */
    public static boolean isFastCleanDue(Context context, int percent) {
        FastCleanManager.getInstance().setNotifyPercent(percent);

        // 距上次展示不足一天时不再展示
        long lastTime = AppConfig.getInstance(context).getTrashCleanListTipLastDisplay();
        // 86400000 ms is 24 hours; a stored time of zero or less counts as never shown and does
        // not block.
        if (lastTime > 0L && System.currentTimeMillis() - lastTime < 86400000L) {
            return false;
        }

        return FastCleanManager.getInstance().isSpaceLeftBelow(percent);
    }

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        if (!super.isParsable(context, jsonObject)) return false;
        icon = DeviceUtils.normalizeUrl(jsonObject.getStringValue("icon"));
        if (TextUtils.isEmpty(icon)) {
            icon = DeviceUtils.normalizeUrl(jsonObject.getStringValue("img"));
        }
        percent = jsonObject.getIntValue("percent");
        return true;
    }

    @Override
    public boolean shouldSkip(JsonObject jsonObject) {

        // Only a server percent in 1..40 is used; for example, 50 or 0 falls back to the manager's
        // current notify percent.
        int notifyPercent = percent > 0 && percent <= 40 ? percent
                : FastCleanManager.getInstance().getNotifyPercent();

        if (!isFastCleanDue(StoreApplication.getAppContext(), notifyPercent)) {
            return true;
        }

        return super.shouldSkip(jsonObject);
    }
}
