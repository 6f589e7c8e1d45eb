/*
 * Opens the rank card's jump target when its more control is tapped, and counts the click on the
 * card's stat adapter when there is one.
 */
package com.baidu.androidstore.ui.cards;

import android.view.View;

class RankCollectionClickListener implements View.OnClickListener {

    final RankCollectionCard card;

    RankCollectionClickListener(RankCollectionCard card) {
        this.card = card;
    }

    @Override
    public void onClick(View v) {
        card.jumpToPage(card.cardInfo.getJumpInfo());
        if (card.cardInfo.getAdapter() != null) {
            card.cardInfo.getAdapter().clickCount++;
        }
    }

}
