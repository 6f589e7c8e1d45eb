/*
 * Card model for one store in a list, read from JSON. It may hold a nested app, and when that app
 * is present, its parse result decides whether the card is accepted.
 */
package com.baidu.androidstore.content.store.cards;

import android.content.Context;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

public class StoreInfoCard extends CardItem {

    /**
     * Kept as a string here, unlike the int storeId in StoreInfo.
     */
    public String storeId; // 商店id

    public String name; // 商店名

    public String cardImage; // 头图

    public String image;

    public String author; // 作者
    public String icon;
    public int appCount; // 应用数量
    public int downloadCount; // 下载数量
    public int voteCount; // 点赞数量
    public String description; // 简介

    public AppInfoOv appInfo;

    @Override
    public boolean isParsable(Context context, JsonObject jsonInfo) throws JsonException {
        storeId = jsonInfo.getStringValue("store_id");
        name = jsonInfo.getStringValue("name");
        // The image and icon fields pass through normalizeUrl, while text and count fields are
        // taken as read.
        cardImage = DeviceUtils.normalizeUrl(jsonInfo.getStringValue("img_card"));
        image = DeviceUtils.normalizeUrl(jsonInfo.getStringValue("img"));
        author = jsonInfo.getStringValue("author");
        icon = DeviceUtils.normalizeUrl(jsonInfo.getStringValue("icon"));
        appCount = jsonInfo.getIntValue("app_count");
        downloadCount = jsonInfo.getIntValue("download_count");
        voteCount = jsonInfo.getIntValue("vote_count");
        description = jsonInfo.getStringValue("description");

        JsonObject appInfoJson = jsonInfo.getObjectValue("app_info");

        // Without "app_info" the card is always accepted. With it, acceptance follows
        // appInfo.parseWith, which receives this card as its parent.
        boolean res = true;
        if (appInfoJson != null) {
            appInfo = new AppInfoOv();
            res = appInfo.parseWith(context, appInfoJson, this);
        }

        return res;
    }
}
