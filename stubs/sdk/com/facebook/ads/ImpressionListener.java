// Stand-in for Facebook Audience Network (com.facebook.ads), which no registry serves: told when
// an ad is shown.
package com.facebook.ads;

public interface ImpressionListener {
    void onLoggingImpression(Ad ad);
}
