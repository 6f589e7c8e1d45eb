package com.baidu.androidstore.cards.core.datasource;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model.CardModel;

import java.util.List;

/**
 * Home-loading callbacks. A cached response calls onItemsLoaded only on success, then
 * onCountUpdated. A live response calls onHomePageLoaded or onHomeMoreLoaded even when it fails,
 * then onHomeItemsAdded on success. The listener is told before any cards are added.
 */
public interface ListDataListener {

    /**
     * Create a card for given item. If null returned, card won't be added.
     * @param item
     * @param card: card created by the registry, may be null
     * @return created card info
     */
    CardModel onCardCreated(CardItem item, CardModel card);

    /**
     * Home request is started.
     * @param url request url
     * @param hasPrevious if a previous home result exists
     */
    void onHomeLoadStart(String url, boolean hasPrevious);

    /**
     * First home page is loaded.
     * @param url: request url
     * @param success: is loading success
     * @param items loaded items
     * @param hasMore: if there are more pages.
     */
    void onHomePageLoaded(String url, boolean success, List<CardItem> items, boolean hasMore);

    /**
     * Following home page is loaded.
     * @param url
     * @param success
     * @param items
     * @param hasMore
     */
    void onHomeMoreLoaded(String url, boolean success, List<CardItem> items, boolean hasMore);

    /**
     * Items from cache loaded.
     * @param items
     * @param hasMore
     */
    void onItemsLoaded(List<CardItem> items, boolean hasMore);

    /**
     * Items added to model.
     * @param count new items added to model
     * @param hasPrevious if a previous home result existed
     */
    void onHomeItemsAdded(int count, boolean hasPrevious);

    /**
     * Items from cache added to model.
     * @param count
     */
    void onCountUpdated(int count);
}
