/*
 * Three ways to fetch native ads for a placement and publish the result through AdsManager. NONE
 * only reports failure for the placement's event. LOAD_SINGLE and LOAD_MULTIPLE report requests to
 * AdStats and start a loader thread, which prepares a Looper, starts the SDK load and loops until
 * a success or error callback quits it. On success each loaded ad is wrapped, added to the
 * registrar and turned into Offers, and the valid ones are stored under the event in
 * PlacementRegistry.placementAds before notifyEventLoaded; every other outcome ends in
 * notifyEventFailed.
 */
package com.baidu.androidstore.ads.fb.loader;

import android.content.Context;
import android.os.Looper;

import com.baidu.androidstore.ads.fb.AdsManager;
import com.baidu.androidstore.ads.fb.config.Placement;
import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.ads.fb.util.AdStats;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.utils.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public enum LoadMode {

    NONE {
        @Override
        protected void load(Context context, Registrar registrar, Placement config) {
            // A null config has no event to report, so nothing is notified.
            if (config == null) {
                return;
            }
            AdsManager.getInstance().notifyEventFailed(config.getEvent());
        }
    },

    LOAD_SINGLE {
        @Override
        protected void load(Context context, Registrar registrar, Placement config) {
            // A missing or invalid config returns silently, so no listener hears about this
            // request.
            if (config == null || !config.isValid()) {
                return;
            }

            final NativeAd nativeAd = new NativeAd(context, config.getPlacementId());
            // The first slot's position serves both for request stats and as the index passed to
            // Offer.create; for example, position 3 gives an Offer with index 3, view type
            // getViewType(3) and tracking built from 3.
            final int position = config.getPosition(0);
            final String event = config.getEvent();
            final Placement placement = config;

            AdStats.reportRequest(context, event, position);

            final Context cur = context;
            // A one-element array lets the anonymous listener read the Looper that the loader
            // thread stores later; quitting it in either callback makes Looper.loop return, so
            // that thread finishes.
            final Looper[] loaderLooper = new Looper[1];
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    Logger.log("ads_tag", "load single offer failed" + adError.getErrorMessage());
                    if (loaderLooper[0] != null) loaderLooper[0].quit();
                    AdsManager.getInstance().notifyEventFailed(event);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (loaderLooper[0] != null) loaderLooper[0].quit();
                    // Without a registrar the loaded ad is not wrapped or stored, and the event
                    // counts as failed.
                    if (registrar == null) {
                        AdsManager.getInstance().notifyEventFailed(event);
                        return;
                    }

                    NativeAdWrapper wrapper = new NativeAdWrapper(nativeAd);
                    registrar.add(wrapper);

                    Offer offer = Offer.create(wrapper, placement, position);
                    if (offer == null || !offer.isValid()) {
                        AdsManager.getInstance().notifyEventFailed(event);
                        return;
                    }
                    Logger.log("ads_tag", "load single offer success");
                    AdStats.reportFilled(cur, offer.getTrackingId());
                    List<Offer> list = new ArrayList<>();
                    list.add(offer);
                    // Replaces any offers stored earlier for this event with a one-element list,
                    // before listeners are notified, so they can read it.
                    PlacementRegistry.placementAds.put(event, list);
                    AdsManager.getInstance().notifyEventLoaded(event);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    //nothing
                }
            });

            // the SDK needs a looper on the loading thread to deliver its callbacks
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    loaderLooper[0] = Looper.myLooper();
                    nativeAd.loadAd();
                    Looper.loop();
                }
            });
            t.start();
        }
    },

    LOAD_MULTIPLE {
        @Override
        protected void load(Context context, Registrar registrar, Placement config) {
            if (config == null || !config.isValid()) {
                return;
            }

            // Asks the SDK for getItemCount ads in one request; the loop below reports one request
            // stat per configured item.
            final NativeAdsManager nativeAdsManager = new NativeAdsManager(context,
                    config.getPlacementId(), config.getItemCount());

            for (int i = 0; i < config.getItems().size(); i++) {
                AdStats.reportRequest(context, config.getEvent(), config.getPosition(i));
            }
            final String event = config.getEvent();
            final Context cur = context;
            final Placement placement = config;
            final Looper[] loaderLooper = new Looper[1];
            nativeAdsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdError(AdError adError) {
                    Logger.log("ads_tag", "load multi offers error:" + adError.getErrorMessage());
                    if (loaderLooper[0] != null) loaderLooper[0].quit();
                    AdsManager.getInstance().notifyEventFailed(event);
                }

                @Override
                public void onAdsLoaded() {
                    if (loaderLooper[0] != null) loaderLooper[0].quit();
                    // The loop runs over the unique ads the SDK returned; zero counts as failure,
                    // the same as a missing registrar.
                    final int size = nativeAdsManager.getUniqueNativeAdCount();
                    if (size == 0 || registrar == null) {
                        AdsManager.getInstance().notifyEventFailed(event);
                        return;
                    }

                    Offer offer = null;
                    List<Offer> list = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        if (PlacementRegistry.placementAds == null) {
                            PlacementRegistry.placementAds = new HashMap<>();
                        }

                        // Each returned ad is wrapped and added to the registrar before
                        // validation, so ads whose Offer turns out invalid are still registered.
                        NativeAdWrapper wrapper = new NativeAdWrapper(nativeAdsManager.nextNativeAd());
                        registrar.add(wrapper);

                        // Ad i takes the position of configured slot i; for example, with slots at
                        // positions 2 and 5 and two ads, the offers get indexes 2 and 5.
                        offer = Offer.create(wrapper, placement, placement.getPosition(i));
                        if (offer != null && offer.isValid()) {
                            AdStats.reportFilled(cur, offer.getTrackingId());
                            list.add(offer);
                        }
                    }

                    int realSize = list.size();
                    // A partial fill counts as success: with three ads and one valid offer, a
                    // one-element list is stored and the event is reported loaded.
                    if (realSize > 0) {
                        Logger.log("ads_tag", "load multi offers success size:" + realSize);
                        PlacementRegistry.placementAds.put(event, list);
                        AdsManager.getInstance().notifyEventLoaded(event);
                        return;
                    }

                    AdsManager.getInstance().notifyEventFailed(event);
                }

            });

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        loaderLooper[0] = Looper.myLooper();
                        nativeAdsManager.loadAds();
                        Looper.loop();
                    } catch (NoSuchFieldError ignore) {
                        AdsManager.getInstance().notifyEventFailed(event);
                    }
                }
            });
            t.start();
        }
    };

    /**
     * Each constant implements this; the loading constants return once their thread has started,
     * and results arrive through AdsManager notifications.
     */
    protected abstract void load(Context context, Registrar registrar, Placement config);
}
