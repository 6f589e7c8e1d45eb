/*
 * Model for APP_SCREEN_CARD holding the AppInfoDetailOv that AppDetailCard binds. Its priority is
 * 2, the same value CommentCardData returns.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.AppCard;
import com.baidu.androidstore.model.AppInfoDetailOv;

public class AppDetailCardData extends AppCard {
    public AppInfoDetailOv appInfo;

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public CardType getCardType() {
        return CardType.APP_SCREEN_CARD;
    }
}
