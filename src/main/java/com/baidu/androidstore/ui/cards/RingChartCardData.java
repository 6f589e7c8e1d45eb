/*
 * Model for the ring chart card, carrying the CollectionCard that RingChartCard binds; the
 * collection stays null until setRingChartData is called.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.CollectionCard;

public class RingChartCardData extends CardModel {
    private CollectionCard ringChartData;

    public RingChartCardData() {

    }

    @Override
    public CardType getCardType() {
        return CardType.RING_CHART_CARD;
    }

    public void setRingChartData(CollectionCard ringChartData) {
        this.ringChartData = ringChartData;
    }

    /**
     * Fixed priority of 3, the same value the ring card model returns.
     */
    @Override
    public int getPriority() {
        return 3;
    }

    public CollectionCard getRingChartData() {
        return ringChartData;
    }

}
