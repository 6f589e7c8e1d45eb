/*
 * Immutable holder for an advertising ID and its limit-ad-tracking flag, built only within this
 * package.
 */
package com.baidu.adsbusiness.sdk;

public final class AdvertisingIdInfo {
	
    private final String adId;
    private final boolean adTrackingLimited;

    AdvertisingIdInfo(String adId, boolean adTrackingLimited) {
        this.adId = adId;
        this.adTrackingLimited = adTrackingLimited;
    }

    public String getAdId() {
        return this.adId;
    }
}
