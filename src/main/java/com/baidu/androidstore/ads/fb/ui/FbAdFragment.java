/*
 * Stand-in for the list fragment that mixes Facebook native ads into a card list. The ad network
 * is not rebuilt here, so no ad is ever delivered and bindCard is never called from this class.
 * What the card lists rely on is real: app download progress and state changes reach the cards
 * through onCardPosition and onCardApp.
 */
package com.baidu.androidstore.ads.fb.ui;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.datasource.CardEventListener;
import com.baidu.androidstore.cards.core.datasource.CardPreparedListener;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.fragment.BaseAppFragment;

public abstract class FbAdFragment extends BaseAppFragment implements CardEventListener {

    /**
     * Listeners for the cards the list prepares; the ad side would watch them. None without ads.
     */
    protected CardPreparedListener preloadListener;
    public CardPreparedListener cardListener;

    /**
     * The ad placement (event) name of this page.
     */
    protected abstract String onShow();

    /**
     * Whether the page's list has content that ads could be placed among.
     */
    protected abstract boolean checkVisibility();

    /**
     * Puts an ad card into the list at position.
     */
    protected abstract boolean bindCard(CardModel card, int position);

    /**
     * Loads the next page of the list.
     */
    public abstract void onBackExhausted();

    /**
     * Called when a page of cardCount cards is shown; the ads for onShow() would be requested here.
     */
    public void initEmptyState(int cardCount) {
    }

    @Override
    public void onProgress(String pkg, int progress) {
        onCardPosition(pkg, progress);
    }

    @Override
    public void onAppStateChanged(String pkg, AppState state) {
        onCardApp(pkg, state);
    }
}
