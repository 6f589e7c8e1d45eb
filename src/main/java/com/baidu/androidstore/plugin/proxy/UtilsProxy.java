/*
 * Maps image and download URL strings to their completed forms, one method for each.
 */
package com.baidu.androidstore.plugin.proxy;

public interface UtilsProxy {

    String completeImageUrl(String url);

    String completeDownloadUrl(String url);

}
