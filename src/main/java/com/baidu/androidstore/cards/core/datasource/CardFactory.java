/*
 * Builds the Card view for a CardModel. Plugin models are built by PluginCardManager from their
 * plugin id. Every other model is built by the CardRegistry singleton from its card type, with the
 * activity and host fragment passed along.
 */
package com.baidu.androidstore.cards.core.datasource;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.plugin.PluginCardManager;
import com.baidu.androidstore.cards.plugin.PluginCardModel;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.ui.fragment.BaseFragment;

public class CardFactory extends CardDataSource {

    private CardRegistry registry;

    public CardFactory() {
        registry = CardRegistry.getInstance();
    }

    @Override
    public Card createCard(CardModel item, ViewGroup container, Activity activity, BaseFragment host) {
        Card card;

        // Plugin models are checked first and never reach the registry, so the registry looks up
        // card types only for non-plugin models.
        if (item instanceof PluginCardModel) {
            PluginCardModel model = (PluginCardModel)item;
            card = PluginCardManager.getInstance().createPluginCard(activity, model.getPluginId());
        } else {
            card = registry.createCard(item.getCardType(), activity, host);
        }
        return card;
    }
}
