// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: an ad.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
