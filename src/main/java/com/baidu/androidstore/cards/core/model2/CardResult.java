/*
 * Holds one parsed page: the paging header and the cards that were kept, in response order.
 */
package com.baidu.androidstore.cards.core.model2;

import com.baidu.androidstore.model.PagingConfig;

import java.util.ArrayList;
import java.util.List;

public class CardResult {

    public PagingConfig header = new PagingConfig();
    public List<CardItem> cards = new ArrayList<CardItem>();
}
