package com.baidu.adsbusiness.model;

/**
 * The ads-business report config the server gives: the product it is for, the five tracking
 * addresses (impression, click, install, download, active), the config's timestamp, and whether
 * it is unchanged since the timestamp the client sent.
 */
public class AdsConfig {
    public String product;
    public String impressionUrl;
    public String clickUrl;
    public String installUrl;
    public String downloadUrl;
    public String activeUrl;
    public long timeStamp;
    public boolean notChange;

    public String getProduct() {
        return product;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getActiveUrl() {
        return activeUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean getNotChange() {
        return notChange;
    }
}
