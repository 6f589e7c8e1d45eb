/*
 * Callback that CardListAdapter.onScrolled invokes for each card model in the visible range while
 * preloading is on.
 */
package com.baidu.androidstore.cards.core.datasource;

import com.baidu.androidstore.cards.core.model.CardModel;

public interface CardPreparedListener {

    void onCardPrepared(CardModel cardModel);
}
