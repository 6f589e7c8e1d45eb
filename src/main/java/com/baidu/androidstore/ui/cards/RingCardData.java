/*
 * Model for the ringtone card. It holds the ringtone, whether its ring icon is shown (shown by
 * default) and the side padding, where -1 makes RingCard keep the view's own padding.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.Ringtone;

public class RingCardData extends CardModel {
    private Ringtone ringData;
    private boolean showRing = true;// 是否显示铃声图标，默认显示
    private int padding = -1;// 两边边距

    public RingCardData() {

    }

    @Override
    public CardType getCardType() {
        return CardType.RING_CARD;
    }

    public void setRingData(Ringtone ringData) {
        this.ringData = ringData;
    }

    public void setShowRing(boolean showRing) {
        this.showRing = showRing;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Returns a fixed priority of 3, the same value as the ring chart and related word models.
     */
    @Override
    public int getPriority() {
        return 3;
    }

    public Ringtone getRingData() {
        return ringData;
    }

    public boolean isShowRing() {
        return showRing;
    }

    public int getPadding() {
        return padding;
    }

}
