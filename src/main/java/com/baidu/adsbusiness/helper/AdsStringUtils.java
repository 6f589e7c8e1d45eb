/*
 * Static helpers for ad handling: fetch the advertising ID, pick fields out of pipe-delimited
 * records, read a referrer query parameter, recognize store detail links and split a bracketed
 * list of quoted links. The methods share no state and can be called in any order. Most failures
 * come back as null or an empty list, but the field getters throw on null input.
 */
package com.baidu.adsbusiness.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.adsbusiness.sdk.AdvertisingIdFetcher;
import com.baidu.adsbusiness.sdk.AdvertisingIdInfo;

import java.util.ArrayList;

/**
 * 数据处理边界类
 */
public class AdsStringUtils {

    //获取广告ID表示的String
    public static String getAdvertisingId(Context context) {
        // Stays null when the fetcher returns null or throws, so callers must handle a null ID.
        String advId = null;
        try {
            AdvertisingIdInfo idInfo = AdvertisingIdFetcher.fetchAdvertisingId(context);
            if (idInfo != null) {
                advId = idInfo.getAdId();
                if (DeviceUtils.debug) {
                    Log.d("AdsBusinessLib", "Got Advertising ID: " + advId);
                }
            }
        } catch (Exception e) {
            if (DeviceUtils.debug) {
                Log.e("AdsBusinessLib", "Advertising Identifier cannot be obtained due to exception", e);
            }
            // The trace is printed whether or not debug is on, and the exception is not rethrown.
            e.printStackTrace();
        }
        return advId;
    }

    public static String getFirstField(String data) {
        // split takes a regex, so the pipe is escaped. Trailing empty items are dropped, so
        // "a|b|c|" yields three items and the method returns null.
        String[] markers = data.split("\\|");
        // 验证数据项完整性
        if (markers.length >= 4) {
            if (markers[0] != null) {
                return markers[0];
            }
        }
        return null;
    }

    public static String getSecondField(String data) {
        // Needs at least four items, like getFirstField. For "a||c|d" it returns an empty string,
        // not null.
        String[] markers = data.split("\\|");
        // 验证数据项完整性
        if (markers.length >= 4) {
            if (markers[1] != null) {
                return markers[1];
            }
        }
        return null;
    }
    public static String getThirdField(String data) {
        String[] markers = data.split("\\|");
        // 验证数据项完整性
        if (markers.length >= 4) {
            if (markers[2] != null) {
                return markers[2];
            }
        }
        return null;
    }
    public static String getFourthField(String data) {
        String[] markers = data.split("\\|");
        // 验证数据项完整性
        if (markers.length >= 4) {
            // Items past the fourth are ignored, so "a|b|c|d|e" gives "d".
            if (markers[3] != null) {
                return markers[3];
            }
        }
        return null;
    }
    /**
     * 获取 referrer 字段的值
     */
    public static String getReferrer(String data) {
        Uri callbackUri = Uri.parse(data);
        if (callbackUri == null) {
            return null;
        } else {
            return callbackUri.getQueryParameter("referrer");
        }
    }

    /**
     * 判断一个 uri 地址是否是一个 play 商店地址
     */
    public static boolean isPlayStoreLink(String uri) {
        // Matching is by substring, so a store URL embedded anywhere in the string counts. Null or
        // empty input gives false.
        return !TextUtils.isEmpty(uri) && (uri.contains("market://details") || uri.contains("play.google.com/store/apps/details?id="));
    }

    /**
     * Expects text like ["a.com","b.com"]. After the steps below it returns a.com and b.com, or an
     * empty list for null or empty input.
     */
    public static  ArrayList<String> parseLinkList(String linkStr) {
        ArrayList<String> linkList = new ArrayList<>();
        if (linkStr != null && linkStr.length() > 0) {
            try {
                // Each {@} token becomes a single backslash before the other steps run.
                linkStr = linkStr.replace("{@}", "\\");
                // All spaces are removed, including those inside links.
                linkStr = linkStr.replace(" ", "");
                if(linkStr != null && linkStr.length() > 0) {
                    // Drops the first and last characters, meant to be the brackets. A
                    // one-character string throws here, and the method ends with an empty list.
                    linkStr = linkStr.substring(1, linkStr.length() - 1);
                }

                String[] subStr = linkStr.split(",");
                if (subStr != null && subStr.length > 0) {
                    for (int i = 0; i < subStr.length; i++) {
                        // Strips each item's surrounding quotes. An item shorter than two
                        // characters throws, and the catch keeps the items already added. A comma
                        // inside a link splits that link into two items.
                        linkList.add(subStr[i].substring(1, subStr[i].length() - 1));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return linkList;
    }
}
