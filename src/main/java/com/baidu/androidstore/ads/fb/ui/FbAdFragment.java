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
import com.baidu.androidstore.ui.cards.convert.FbOfferPresenter;
import com.baidu.androidstore.ui.fragment.BaseAppFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A card-list fragment that mixes Facebook native ads into its list. When a page of cards is
 * shown (initEmptyState) the ads of the page's placement (onShow()) are requested through
 * AdsManager; each loaded offer becomes an FB_OFFER_BANNER_CARD at the list position its
 * placement gives (offer index), and the offers are then dropped so they show once.
 */
public abstract class FbAdFragment extends BaseAppFragment implements CardEventListener {

    /**
     * Listeners for the cards the list prepares; the ad side would watch them. None without ads.
     */
    protected CardPreparedListener preloadListener;
    public CardPreparedListener cardListener;

    private final LoadListener adsListener = new LoadListener() {
        @Override
        public void onSuccess(String event) {
            List<Offer> offers = PlacementRegistry.placementAds.get(event);
            if (offers == null || !checkVisibility()) {
                return;
            }
            FbOfferPresenter presenter = new FbOfferPresenter();
            for (Offer offer : new ArrayList<Offer>(offers)) {
                if (offer != null && offer.isValid()) {
                    bindCard(presenter.convert(offer), offer.getIndex());
                }
            }
            AdClickHandler.removeAd(event);
        }

        @Override
        public void onFailure() {
        }
    };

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
     * Called when a page of cardCount cards is shown: the ads of onShow() are requested (the ad
     * config and the cached placements are loaded first when they are not yet).
     */
    public void initEmptyState(int cardCount) {
        if (cardCount <= 0 || !checkVisibility()) {
            return;
        }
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
