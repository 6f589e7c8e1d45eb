/*
 * Holds a position and a card with no setters; GifPlayView posts one with position 0 on the
 * default EventBus when it starts playing, so other playing views stop.
 */
package com.baidu.androidstore.content.gamestrategy.ui.helper;

import com.baidu.androidstore.content.gamestrategy.ov.StrategyBaseCardOv;

public class CardEvent {
    private int position;
    private StrategyBaseCardOv card;

    public CardEvent(int position, StrategyBaseCardOv card) {
        this.position = position;
        this.card = card;
    }

    public StrategyBaseCardOv getCard() {
        return card;
    }

    public int getPosition() {
        return position;
    }
}
