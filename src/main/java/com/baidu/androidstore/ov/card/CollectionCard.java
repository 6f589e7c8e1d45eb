/*
 * Collection card that reuses NormalCollectionCard parsing unchanged, keeping up to three apps.
 */
package com.baidu.androidstore.ov.card;

public class CollectionCard extends NormalCollectionCard {
}
