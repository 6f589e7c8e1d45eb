/*
 * Contract that each share target implements; the varargs of share carry target-specific extras,
 * such as the package name AppShare reads from args[0].
 */
package com.baidu.androidstore.share;

import android.app.Activity;

/***
 * Function--------分享策略接口类
 ***/
interface ShareStrategy {

    void share(Activity activity, final ShareInfoValues info, Object... args);

    void shareText(Activity activity, String content, String imgUrl);

    int getShareType();

    void postShare(Activity activity, String url, String text);

    void cancelPost();

    void reset();

    void release();


}
