/*
 * Model behind a card: it holds raw JSON until BasePluginCard.bindData parses it, then the typed
 * card data and app-key tags, plus statistics hooks.
 */
package com.baidu.androidstore.plugin.cards;

import com.baidu.androidstore.plugin.proxy.AppInfoOvProxy;

import java.util.HashSet;

public interface IPluginCardModel {
    Object getJsonObject();

    void destroyJsonObject();

    Object getCardData();

    void setCardData(Object cardData);

    void setTagSet(HashSet<String> tags);

    void statAppDownload(AppInfoOvProxy appInfoProxy);

    void statAppIntoDetail(AppInfoOvProxy appInfoProxy);

    void statIncMoreClickCount();
}
