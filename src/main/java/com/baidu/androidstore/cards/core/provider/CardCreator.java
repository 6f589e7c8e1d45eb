/*
 * Factory that turns one parsed object into a CardModel; the object's expected type is left to
 * each implementation.
 */
package com.baidu.androidstore.cards.core.provider;

import com.baidu.androidstore.cards.core.model.CardModel;

public interface CardCreator {
    CardModel createCardInfo(Object object);
}
