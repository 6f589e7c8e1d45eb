/*
 * Model that lets an ItemActionListener see item clicks before the card's default handling.
 */
package com.baidu.androidstore.cards.core.model;

import com.baidu.androidstore.cards.core.datasource.CardEventListener;
import com.baidu.androidstore.model.AppInfoOv;

public abstract class DelegatingCard extends CardModel implements CardEventListener {
    private ItemActionListener actionListener;

    public void setListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Returns the listener's canHandle result, and true tells the caller to skip its default
     * action.
     */
    public boolean handleAction(AppInfoOv app, int position) {
        if (actionListener != null) {
            return actionListener.canHandle(app, position);
        } else {
            return false;
        }
    }

    /**
     * The listener's handle result is ignored and false is always returned, so the caller's
     * default action always runs afterwards.
     */
    public boolean handleOtherAction(AppInfoOv app, int position) {
        if (actionListener != null) {
            actionListener.handle(app, position);
        }

        return false;
    }
}
