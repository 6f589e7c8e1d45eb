/*
 * Callback pair for a card's primary and secondary actions.
 */
package com.baidu.androidstore.ui.cards.views.cardview;

public interface CardActionListener {
    void onPrimaryAction();

    void onSecondaryAction();
}
