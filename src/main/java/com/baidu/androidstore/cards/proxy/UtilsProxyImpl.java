/*
 * Gives plugins the host URL helpers: download URLs go through DeviceUtils.completeDownloadUrl and
 * image URLs through DeviceUtils.normalizeUrl.
 */
package com.baidu.androidstore.cards.proxy;

import com.baidu.androidstore.plugin.proxy.UtilsProxy;
import com.baidu.androidstore.utils.DeviceUtils;

public class UtilsProxyImpl implements UtilsProxy {
    @Override
    public String completeDownloadUrl(String originalDownloadUrl) {
        return DeviceUtils.completeDownloadUrl(originalDownloadUrl);
    }

    @Override
    public String completeImageUrl(String logoUrl) {
        // Logo and other image URLs use normalizeUrl, a different helper from the download path
        // above.
        return DeviceUtils.normalizeUrl(logoUrl);
    }
}
