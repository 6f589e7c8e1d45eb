/*
 * Presents an existing NativeAd through the NativeAd type, while also being Releasable and
 * Serializable. The superclass part is built with a null context. The overridden getters, load
 * calls, view registration and listener setters all forward to the wrapped ad instead of using
 * that superclass part. release detaches the wrapped ad's view and clears its ad, impression and
 * touch listeners without destroying it; destroy forwards separately.
 */
package com.baidu.androidstore.ads.fb.loader;

import android.view.View;

import com.baidu.androidstore.lifecycle.Releasable;
import com.facebook.ads.AdListener;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.NativeAd;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;

public class NativeAdWrapper extends NativeAd implements Releasable, Serializable {
    private NativeAd nativeAd;

    public NativeAdWrapper(NativeAd nativeAd) {
        super(null, "");
        this.nativeAd = nativeAd;
        // Throws IllegalArgumentException for a null ad, so every method can use nativeAd without
        // a null check.
        if (this.nativeAd == null) {
            throw new IllegalArgumentException("nativeAd should not be null");
        }
    }

    @Override
    public void destroy() {
        // Unlike release, this ends the wrapped ad itself rather than only detaching its view and
        // listeners.
        this.nativeAd.destroy();
    }

    /**
     * Returns the wrapped ad; listener setters called on it act on the same object that calls
     * through this wrapper reach.
     */
    public NativeAd getNativeAd() {
        return this.nativeAd;
    }

    @Override
    public String getAdBody() {
        return this.nativeAd.getAdBody();
    }

    @Override
    public String getAdCallToAction() {
        return this.nativeAd.getAdCallToAction();
    }

    @Override
    public Image getAdChoicesIcon() {
        return this.nativeAd.getAdChoicesIcon();
    }

    @Override
    public String getAdChoicesLinkUrl() {
        return this.nativeAd.getAdChoicesLinkUrl();
    }

    @Override
    public Image getAdCoverImage() {
        return this.nativeAd.getAdCoverImage();
    }

    @Override
    public Image getAdIcon() {
        return this.nativeAd.getAdIcon();
    }

    @Override
    public String getAdSocialContext() {
        return this.nativeAd.getAdSocialContext();
    }

    @Override
    public Rating getAdStarRating() {
        return this.nativeAd.getAdStarRating();
    }

    @Override
    public String getAdSubtitle() {
        return this.nativeAd.getAdSubtitle();
    }

    @Override
    public String getAdTitle() {
        return this.nativeAd.getAdTitle();
    }

    @Override
    public String getId() {
        return this.nativeAd.getId();
    }

    @Override
    public boolean isAdLoaded() {
        return this.nativeAd.isAdLoaded();
    }

    @Override
    public void loadAd() {
        this.nativeAd.loadAd();
    }

    @Override
    public void loadAd(EnumSet<MediaCacheFlag> mediaCacheFlags) {
        this.nativeAd.loadAd(mediaCacheFlags);
    }

    @Override
    public void registerViewForInteraction(View view) {
        this.nativeAd.registerViewForInteraction(view);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        this.nativeAd.registerViewForInteraction(view, clickableViews);
    }

    @Override
    public void release() {
        // Undoes the view registration and clears the three listeners, so events on the old view
        // no longer reach callbacks such as the one Offer.bindView sets.
        this.nativeAd.unregisterView();
        this.nativeAd.setAdListener(null);
        this.nativeAd.setImpressionListener(null);
        this.nativeAd.setOnTouchListener(null);
    }

    @Override
    public void setAdListener(AdListener listener) {
        this.nativeAd.setAdListener(listener);
    }

    @Override
    public void setImpressionListener(ImpressionListener listener) {
        this.nativeAd.setImpressionListener(listener);
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        this.nativeAd.setOnTouchListener(listener);
    }

    @Override
    public void unregisterView() {
        this.nativeAd.unregisterView();
    }
}
