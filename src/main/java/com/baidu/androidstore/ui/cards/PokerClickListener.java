/*
 * Dispatches view clicks to the owning poker card, choosing the handler by the clicked view's tag.
 */
package com.baidu.androidstore.ui.cards;

import android.view.View;

class PokerClickListener implements View.OnClickListener {

    final PokerGuessCard card;

    PokerClickListener(PokerGuessCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        // The plain tag must be an Integer: PokerGuessCard sets 1 on the three poker images and 2
        // on the switch view, and any other value does nothing.
        final int type = (Integer) v.getTag();
        if (type == 1) {
            card.onPokerClicked(v);
        } else if (type == 2) {
            card.onSwitchClicked();
        }
    }

}
