// Stand-in for Facebook Audience Network's ad batch loader (com.facebook.ads), which no registry
// serves. An ad service is not rebuilt: loadAds makes the requested number of stand-in
// NativeAds, each one plain ad saying it is a stand-in, and reports them loaded on the main
// thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<NativeAd>();
    private int next;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                next = 0;
                for (int i = 0; i < count; i++) {
                    NativeAd ad = new NativeAd(context, placementId);
                    ad.loadAd();
                    ads.add(ad);
                }
                // Each ad's own load is posted ahead of this, so they are all loaded by now.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdsLoaded();
                        }
                    }
                });
            }
        });
    }

    public int getUniqueNativeAdCount() {
        return ads.size();
    }

    /** The next ad, cycling through the batch; null before a load. */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }
}
