/*
 * Display model for one native ad slot. fromNativeAd copies the ad's title, body, call to action
 * and image URLs. create adds the slot index, a view type and a tracking id from AdStats. bindView
 * attaches the ad to a view so that clicks are reported with that tracking id. An Offer counts as
 * valid only with an ad, a body and an icon URL, and both factories return null otherwise.
 */
package com.baidu.androidstore.ads.fb.loader;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.baidu.androidstore.ads.fb.config.Placement;
import com.baidu.androidstore.ads.fb.util.AdStats;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

public class Offer {

    private NativeAd nativeAd;
    /**
     * Package-private and read when a click is reported; it stays null until create sets it, so
     * offers made by fromNativeAd alone report clicks with a null id.
     */
    String trackingId;
    private int index;
    private int position;
    private String title;
    private String body;
    private String callToAction;
    private String iconUrl;
    private String coverImageUrl;

    public Offer() {
    }

    public static Offer fromNativeAd(NativeAd nativeAd) {
        if (nativeAd == null) {
            return null;
        }

        Offer offer = new Offer();
        offer.setTitle(nativeAd.getAdTitle());
        offer.setBody(nativeAd.getAdBody());
        offer.setCallToAction(nativeAd.getAdCallToAction());
        // Image URLs stay null when the ad has no cover or icon; a missing icon makes the offer
        // invalid below.
        if (nativeAd.getAdCoverImage() != null) {
            offer.setCoverImageUrl(nativeAd.getAdCoverImage().getUrl());
        }

        if (nativeAd.getAdIcon() != null) {
            offer.setIconUrl(nativeAd.getAdIcon().getUrl());
        }
        offer.setNativeAd(nativeAd);
        if (!offer.isValid()) {
            return null;
        }
        return offer;
    }

    /**
     * Returns null for an invalid placement or an unusable ad. The index is stored as given and
     * also selects the view type; for example, index 2 yields position getViewType(2) and tracking
     * content built from the event, 2 and the body.
     */
    public static Offer create(NativeAd nativeAd, Placement placement, int index) {
        if (placement == null || !placement.isValid()) {
            return null;
        }
        Offer offer = fromNativeAd(nativeAd);
        if (offer == null || !offer.isValid()) {
            return null;
        }
        offer.setIndex(index);
        offer.setPosition(placement.getViewType(index));
        String tracking = AdStats.buildStatContent(placement.getEvent(), index, offer.getBody());
        offer.setTrackingId(tracking);
        return offer;
    }

    private boolean hasText(String s) {
        return !TextUtils.isEmpty(s);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void bindView(final Context context, View view, final OnOfferClickListener listener) {

        // Needs a non-null ad, which every Offer from either factory has; unregistering first
        // detaches the ad from a view it was bound to earlier, before the new view is registered.
        nativeAd.unregisterView();
        nativeAd.registerViewForInteraction(view);

        // Replaces any listener set during loading; only clicks are acted on, reporting the click
        // with trackingId before calling the optional listener.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                //nothing
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                //nothing
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdStats.reportClick(context, trackingId);
                if (listener != null) {
                    listener.onClick();
                }
            }
        });

    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Title, call to action and cover image are optional; only the ad, the body text and the icon
     * URL decide validity.
     */
    public boolean isValid() {
        return nativeAd != null && hasText(this.body) && hasText(this.iconUrl);
    }

    public String getTitle() {
        return title;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public int getIndex() {
        return index;
    }

    public int getPosition() {
        return position;
    }
}
