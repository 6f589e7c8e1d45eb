/*
 * Card creator that ignores the requested card type and always returns a new UpdateRemindData, so
 * every request yields that one model.
 */
package com.baidu.androidstore.ui.cards.convert;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.ui.cards.UpdateRemindData;

/**
 * 卡片生成工厂
 */
public class CardFactory implements CardCreator {
    @Override
    public CardModel createCardInfo(Object cardType) {
        return new UpdateRemindData();
    }
}
