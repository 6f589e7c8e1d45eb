package com.baidu.androidstore.content.community.widget;

/**
 * Told by CustomUrlSpan when a link in a feed's text is tapped.
 */
public interface UrlClickListener {
    void onUrlClick(String url);
}
