/*
 * Part of the ad-redirect SDK stand-in (see RedirectManager): the offer data the store hands to
 * the SDK when an offer app's download starts.
 */
package com.baidu.adsbusiness.redirect;

/**
 * A plain holder: every field is public and each setter only assigns, with no checks, so null or
 * empty values pass through as given. RedirectManager.saveOffer reads packageName and offerId from
 * it.
 */
public class OfferInfo {

    public String appTitle;
    public String packageName;
    public String offerUrl;
    public String offerId;
    public String marketUrl;
    /**
     * A single String, not a list.
     */
    public String redirectUrls;
    /**
     * Stays 0 when setRedirectType is never called.
     */
    public int redirectType;
    public String appName;
    /**
     * The four tracking addresses (trackUrl, installUrl, impressionUrl, clickTrackUrl) are set
     * independently of each other; none is derived from another field.
     */
    public String trackUrl;
    public String installUrl;
    public String impressionUrl;
    public String clickTrackUrl;

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public void setRedirectUrls(String redirectUrls) {
        this.redirectUrls = redirectUrls;
    }

    public void setRedirectType(int redirectType) {
        this.redirectType = redirectType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setTrackUrl(String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public void setClickTrackUrl(String clickTrackUrl) {
        this.clickTrackUrl = clickTrackUrl;
    }
}
