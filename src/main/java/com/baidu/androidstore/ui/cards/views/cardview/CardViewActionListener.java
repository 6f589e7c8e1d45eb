package com.baidu.androidstore.ui.cards.views.cardview;

import android.view.View;

/**
 * Told of an action on a card view (e.g. 30000 like, 30001 share on a special's card).
 */
public interface CardViewActionListener {

    void onCardAction(int action, View view, Object data);
}
