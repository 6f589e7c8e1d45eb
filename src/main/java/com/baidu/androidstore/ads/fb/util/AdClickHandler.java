package com.baidu.androidstore.ads.fb.util;

import android.content.Context;
import android.view.View;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.ads.fb.loader.Offer;
import com.baidu.androidstore.config.AppConfig;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.utils.DeviceUtils;

/**
 * Handling of clicks on the store's ad placements.
 */
public class AdClickHandler {

    /**
     * An ad led to an app whose store detail could not be loaded: the app is opened in Google
     * Play instead.
     */
    public static void clickGpDownload(Context context, String packageName) {
        IntentLauncher.openGooglePlay("market://details?id=" + packageName, context);
    }

    /**
     * Facebook ads are blocked while the store's "open_fb_ad" setting is off.
     */
    public static boolean isFbAdBlocked(Context context) {
        return !AppConfig.getInstance(context).isOpenFbAd();
    }

    /**
     * Ads are loaded only while a network is up.
     */
    public static boolean isAdAllowed() {
        return DeviceUtils.isNetworkAvailable(StoreApplication.getAppContext());
    }

    /**
     * The offers of the event have been used (shown once): they are dropped, so the next request
     * for the event loads new ones.
     */
    public static void removeAd(String event) {
        PlacementRegistry.placementAds.remove(event);
    }

    /**
     * Clicks an offer shown outside a view of its own (a notification): the ad is registered on a
     * view that is then clicked, so the click goes to the ad network as a tap on the ad would.
     */
    public static void clickFbAd(Offer offer, Context context) {
        View view = new View(context);
        offer.bindView(context, view, null);
        view.performClick();
        offer.getNativeAd().unregisterView();
    }
}
