/*
 * Card with no fields of its own; all its behaviour comes from CardItem.
 */
package com.baidu.androidstore.ov.card;

import com.baidu.androidstore.cards.core.model2.CardItem;

public class EmptyCard extends CardItem {
}
