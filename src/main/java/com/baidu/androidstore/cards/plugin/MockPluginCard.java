/*
 * Card whose only working member reports the MOCK_PLUGIN_CARD type. Both CardBase rendering hooks
 * throw IllegalStateException, so any path that reaches createView or onBind on this card fails at
 * once with that message.
 */
package com.baidu.androidstore.cards.plugin;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.base.CardBase;
import com.baidu.androidstore.cards.core.model.CardModel;

public class MockPluginCard extends CardBase {

    @Override
    protected View createView(Activity activity, LayoutInflater inflater, ViewGroup parent, int position) {
        throw new IllegalStateException("MockPluginCard, should be inflateView");
    }

    @Override
    protected void onBind(CardModel model, ViewGroup parent, int position) {
        throw new IllegalStateException("MockPluginCard, should be bindData");
    }

    @Override
    public CardType getAdapter() {
        return CardType.MOCK_PLUGIN_CARD;
    }

}
