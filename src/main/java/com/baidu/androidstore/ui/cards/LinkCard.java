/*
 * Card model of type LS_APP that stores a link title, a description and a long value through plain
 * setters and getters.
 */
package com.baidu.androidstore.ui.cards;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.ui.cards.base.TaggedCard;

public final class LinkCard extends TaggedCard {

    /**
     * Package-private, so classes in this package can read it without going through getValue.
     */
    long value;

    private String linkTitle;

    private String descText;

    @Override
    public CardType getCardType() {
        return CardType.LS_APP;
    }


    public void setDescText(String descText) {
        this.descText = descText;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public void setTitle(String title){
        linkTitle = title;
    }

    /**
     * Returns the value set by setTitle, stored in linkTitle.
     */
    public String getLinkTitle(){
        return linkTitle;
    }

    public long getValue() {
        return value;
    }
}
