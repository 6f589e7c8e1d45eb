/*
 * Callbacks that report a card's source with either a list position or an AppState.
 */
package com.baidu.androidstore.cards.core.datasource;

import com.baidu.androidstore.appmanager.AppState;

public interface CardEventListener {

    void onCardPosition(String source, int index);

    void onCardApp(String source, AppState item);
}
