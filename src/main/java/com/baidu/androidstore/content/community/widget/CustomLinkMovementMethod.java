package com.baidu.androidstore.content.community.widget;

import android.text.method.LinkMovementMethod;

/**
 * Shared link movement method of the feed and article texts: taps on a link reach its span
 * (CustomUrlSpan and the article's URL spans).
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static CustomLinkMovementMethod instance;

    public static CustomLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomLinkMovementMethod();
        }
        return instance;
    }
}
