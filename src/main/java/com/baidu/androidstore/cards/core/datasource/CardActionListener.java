/*
 * A CardEventListener that is also told when cards should refresh.
 */
package com.baidu.androidstore.cards.core.datasource;

public interface CardActionListener extends CardEventListener {

    void onRefresh();
}
