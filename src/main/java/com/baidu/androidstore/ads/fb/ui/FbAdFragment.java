package com.baidu.androidstore.ads.fb.ui;

import com.baidu.androidstore.ads.fb.AdsManager;
import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.ads.fb.loader.LoadListener;
import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.ads.fb.util.AdClickHandler;
import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.datasource.CardEventListener;
import com.baidu.androidstore.cards.core.datasource.CardPreparedListener;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.ui.cards.AdsCardData;
import com.baidu.androidstore.ui.cards.convert.FbOfferPresenter;
import com.baidu.androidstore.ui.fragment.BaseAppFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A card-list fragment that mixes Facebook native ads into its list. When a page of cards comes
 * (initEmptyState) the ads of the page's placement (onShow()) are requested through AdsManager.
 * Loaded offers are placed as soon as the list has content (checkVisibility), when they arrive or
 * when the list next prepares a card (cardListener): each becomes an FB_OFFER_BANNER_CARD at the
 * list position its placement gives (offer index), and the offers are dropped so they show once.
 */
public abstract class FbAdFragment extends BaseAppFragment implements CardEventListener {

    /**
     * The listener the card list hands its prepared cards to; it places the loaded ads.
     */
    public CardPreparedListener cardListener = new CardPreparedListener() {
        @Override
        public void onCardPrepared(CardModel cardModel) {
            placeAds();
        }
    };

    private final LoadListener adsListener = new LoadListener() {
        @Override
        public void onSuccess(String event) {
            placeAds();
        }

        @Override
        public void onFailure() {
        }
    };

    /**
     * The ad cards made from this list's offers: the event's later loads (each page's
     * initEmptyState loads every cached placement again) add no second ad to it, and a card the
     * list dropped (a fresh first page clears the list it was placed in) goes into the new list.
     */
    private final List<AdsCardData> placedAds = new ArrayList<>();

    private void placeAds() {
        String event = onShow();
        List<Offer> offers = PlacementRegistry.placementAds.get(event);
        for (AdsCardData card : placedAds) {
            if (!card.hasManagerSet()) {
                bindCard(card, card.adsInfo.getIndex());
            }
        }
        if (offers == null || !placedAds.isEmpty() || !checkVisibility()) {
            return;
        }
        AdClickHandler.removeAd(event);
        FbOfferPresenter presenter = new FbOfferPresenter();
        for (Offer offer : offers) {
            if (offer != null && offer.isValid()) {
                AdsCardData card = presenter.convert(offer);
                placedAds.add(card);
                bindCard(card, offer.getIndex());
            }
        }
    }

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
     * Called when a page of cards comes (cardCount: the cards the list had before it): the ads of
     * onShow() are requested (the ad config and the cached placements are loaded first when they
     * are not yet).
     */
    public void initEmptyState(int cardCount) {
        AdsManager manager = AdsManager.getInstance();
        manager.loadAds();
        manager.requestEvent(onShow(), adsListener, this);
    }

    @Override
    public void onDestroy() {
        AdsManager.getInstance().cancelLoad(onShow());
        super.onDestroy();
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
