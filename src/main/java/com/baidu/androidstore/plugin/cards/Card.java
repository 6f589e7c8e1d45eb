/*
 * Contract for a card in a list: its view, its teardown and its position.
 */
package com.baidu.androidstore.plugin.cards;

import android.view.View;

public interface Card {

    public View getCardView();
    public void destoryView();

    /**
     * 返回Card在整个ListView中的位置
     */
    public int getPosition();
}
