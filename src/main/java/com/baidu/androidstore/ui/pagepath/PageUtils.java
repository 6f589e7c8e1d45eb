/*
 * Helpers built on PagePathManager: one finds a page by name among the five newest entries, and
 * the others fill an HTTP Referer header from the previous page's title.
 */
package com.baidu.androidstore.ui.pagepath;

import android.text.TextUtils;

import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.appsearch.SearchActivity;
import com.baidu.androidstore.net.request2.Request;
import com.baidu.androidstore.user.ui.UserCenterActivity;

public class PageUtils {
    public static final String USER_CENTER_TAG = UserCenterActivity.class.getSimpleName();
    public static final String SEARCH_TAG = SearchActivity.class.getSimpleName();

    public static Page findPage(String name) {
        return PagePathManager.getInstance().findPageWithin(name, 5);
    }

    public static String getReferer() {
        StoreApplication.getAppContext();
        PageInfo info = null;

        // getPrevPage never returns null, and its placeholder has no PageInfo, so the result is
        // null when there is no previous page, no PageInfo or no title.
        final Page referPage = PagePathManager.getInstance().getPrevPage();
        if (referPage != null) {
            info = referPage.getInfo();
            if (info != null) {
                return info.getTitle();
            }
        }
        return null;
    }

    public static void addRefererHeader(Request req) {
        final String referer = getReferer();
        // The header is added only for a non-empty title.
        if (!TextUtils.isEmpty(referer)) {
            req.addHeader("Referer", referer);
        }
    }
}
