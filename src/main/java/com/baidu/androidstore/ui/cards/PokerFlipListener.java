/*
 * Drives the views of one poker slot during its flip animation. When the flip starts, the slot's
 * description text is removed. When it ends, the app card view is shown and the tapped poker view
 * is removed, so only the revealed app remains in the slot.
 */
package com.baidu.androidstore.ui.cards;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.baidu.androidstore.ui.cards.views.cardview.AppVerticalCardView;

class PokerFlipListener implements Animation.AnimationListener {

    final PokerGuessCard card;

    final TextView textView;
    final AppVerticalCardView cardView;
    final View view;

    PokerFlipListener(PokerGuessCard card, TextView textView, AppVerticalCardView cardView,
            View view) {
        this.card = card;
        this.textView = textView;
        this.cardView = cardView;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // hide text
        textView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // display card
        cardView.setVisibility(View.VISIBLE);
        // Remove poker.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
