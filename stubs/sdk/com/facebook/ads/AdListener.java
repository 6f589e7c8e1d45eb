// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: an ad's
// load and click events.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
