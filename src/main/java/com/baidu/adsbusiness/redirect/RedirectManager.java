/*
 * Stand-in for the ad-redirect SDK (offer tracking and click redirects go to an ad service that
 * is not rebuilt here). It lets the store's code run: the SDK version is a fixed label, tracking
 * and click reports are only logged, and the advertising id comes from the store's own fetcher.
 */
package com.baidu.adsbusiness.redirect;

import android.content.Context;
import android.util.Log;

import com.baidu.adsbusiness.helper.AdsStringUtils;

public class RedirectManager {

    private static final String TAG = "RedirectManager";

    public static String getSdkVersion() {
        return "stand-in";
    }

    public static String getAaid(Context context) {
        return AdsStringUtils.getAdvertisingId(context);
    }

    public static void sendOfferTrack(Context context, String offerData) {
        Log.d(TAG, "offer track not sent (no ad service): " + offerData);
    }

    /**
     * Keeps the offer of a download that started; with no ad service it is only logged.
     */
    public static void saveOffer(Context context, OfferInfo offer) {
        Log.d(TAG, "offer not saved (no ad service): " + offer.packageName + " " + offer.offerId);
    }

    public static void sendClickUrl(Context context, String clickUrl, String serverClickUrl) {
        Log.d(TAG, "click not sent (no ad service): " + clickUrl + " " + serverClickUrl);
    }
}
