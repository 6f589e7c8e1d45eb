/*
 * Plain model of a store: its id, name, author, counts, icon and image URL. parseFields fills it
 * from JSON, and subclasses extend that method. parse creates an instance and prints any
 * JsonException, returning whatever fields were set before the error.
 */
package com.baidu.androidstore.content.store.cards;

import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.json.JsonException;
import com.baidu.json.JsonObject;

/**
 * 商店信息
 */
public class StoreInfo {
    public int storeId; // 商店id
    public String name; // 商店名
    public String imageInfo;
    public String author; // 作者
    public String icon;
    public int downloadCount; // 下载数量
    public int voteCount; // 点赞数量
    public int appCount; // 应用数量

    public static StoreInfo parse(JsonObject jsonInfo) {
        StoreInfo info = new StoreInfo();
        try {
            info.parseFields(jsonInfo);
        } catch (JsonException e) {
            e.printStackTrace();
        }

        return info;
    }

    /**
     * Fields are read in a fixed order, so an exception leaves the later fields unset. Only icon
     * and imageInfo go through normalizeUrl; the others are stored as read.
     */
    protected void parseFields(JsonObject jsonInfo) throws JsonException {
        storeId = jsonInfo.getIntValue("store_id");
        name = jsonInfo.getStringValue("name");
        author = jsonInfo.getStringValue("author");
        downloadCount = jsonInfo.getIntValue("download_count");
        voteCount = jsonInfo.getIntValue("vote_count");
        appCount = jsonInfo.getIntValue("app_count");
        icon = DeviceUtils.normalizeUrl(jsonInfo.getStringValue("icon"));
        imageInfo = DeviceUtils.normalizeUrl(jsonInfo.getStringValue("img_info"));
    }
}
