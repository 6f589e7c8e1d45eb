package com.baidu.androidstore.cards.core.datasource;

import com.baidu.androidstore.cards.core.model2.CardItem;
import com.baidu.androidstore.cards.core.model.CardModel;

import java.util.List;

/**
 * Pull-loading callbacks. The loaded callbacks run on both success and failure. onItemsAdded runs
 * only on success and gets the number of cards actually inserted. createCardFor may replace the
 * registry-built model or drop it.
 */
public interface LoadStateListener {

    /**
     * Create a card for given item. If null returned, card won't be added.
     *
     * @param item
     * @param card
     * @return
     */
    CardModel createCardFor(CardItem item, CardModel card);

    /**
     * Pull request is started.
     *
     * @param name request url
     * @param hasPrevious if a previous pull result exists
     */
    void onLoadStart(String name, boolean hasPrevious);

    /**
     * Pull request without a previous result is loaded.
     *
     * @param name: request url
     * @param success is loading success
     * @param items loaded items
     * @param hasMore if there are more pages.
     */
    void onHomeLoaded(String name, boolean success, List<CardItem> items, boolean hasMore);

    /**
     * Pull request following a previous result is loaded.
     *
     * @param name
     * @param success
     * @param items
     * @param hasMore
     */
    void onPullLoaded(String name, boolean success, List<CardItem> items, boolean hasMore);

    /**
     * Items added to model.
     *
     * @param count new items added to model
     * @param hasPrevious if a previous pull result existed
     */
    void onItemsAdded(int count, boolean hasPrevious);
}
