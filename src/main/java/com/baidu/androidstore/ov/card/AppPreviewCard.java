/*
 * Parses a card that pairs one app with a list of preview articles. The app is read from the
 * card's own JSON object and given Google Play data and local status. The "data" array is turned
 * into ArticleItem entries, and the getters expose both to the view.
 */
package com.baidu.androidstore.ov.card;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.content.previewer.ArticleItem;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.request.ObtainDataUtils;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class AppPreviewCard extends CardItem {

    private static final String TAG = AppPreviewCard.class.getSimpleName();

    private AppInfoOv appInfo;
    private List<ArticleItem> previews;

    public AppInfoOv getAppInfo() {
        return appInfo;
    }

    public List<ArticleItem> getPreviews() {
        return previews;
    }

    @Override
    public boolean isParsable(Context context, JsonObject jsonObject) throws JsonException {
        // The base check's result is ignored, so parsing continues even when the base class
        // rejects the object.
        super.isParsable(context, jsonObject);
        Logger.log(TAG, "app preview card parser ");
        appInfo = AppInfoOv.fromParser(jsonObject);
        appInfo.needsUpdate = preloaded;
        ObtainDataUtils.applyGooglePlay(appInfo, jsonObject, true);
        ObtainDataUtils.fillAppStatus(context, appInfo);
        boolean parseSuccess;
        JsonArray array = jsonObject.getArray("data");

        // appInfo is filled before this check, so it is set even when the result is false;
        // previews stays null when data is missing or empty.
        if (array == null || array.length() <= 0) {
            parseSuccess = false;
        } else {
            int size = array.length();
            previews = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                JsonObject subObj = array.getObject(i);
                ArticleItem item = new ArticleItem();
                item.parseFrom(subObj);
                previews.add(item);
            }
            parseSuccess = true;
        }
        return parseSuccess;
    }
}
