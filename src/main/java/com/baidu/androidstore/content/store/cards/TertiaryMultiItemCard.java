/*
 * Subclass of MultiItemCard that adds nothing, so it parses exactly like its parent.
 */
package com.baidu.androidstore.content.store.cards;

public class TertiaryMultiItemCard extends MultiItemCard {

}
