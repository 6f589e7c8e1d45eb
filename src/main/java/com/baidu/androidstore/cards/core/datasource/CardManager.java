/*
 * Contract for an ordered list of CardModels that can be added, read by index, removed and
 * cleared. It also sets a CardActionListener for refresh and event callbacks and builds the Card
 * view for a model.
 */
package com.baidu.androidstore.cards.core.datasource;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.plugin.cards.Card;
import com.baidu.androidstore.ui.fragment.BaseFragment;

import java.util.HashSet;
import java.util.List;

/**
 * Card manager
 */
public interface CardManager {

    void setListener(CardActionListener listener);

    void addCard(CardModel model);

    void addCards(CardModel model, HashSet<String> packages);

    int getCount();

    CardModel getCard(int index);

    List<CardModel> getCards();

    void removeCard(CardModel model);

    void clearCards();

    Card createCard(CardModel model, ViewGroup container, Activity activity, BaseFragment fragment);
}
