/*
 * Subclass of NormalCollectionCard that adds no fields or behavior of its own.
 */
package com.baidu.androidstore.content.store.cards;

import com.baidu.androidstore.ov.card.NormalCollectionCard;

public class StoreOvCard extends NormalCollectionCard {

}
