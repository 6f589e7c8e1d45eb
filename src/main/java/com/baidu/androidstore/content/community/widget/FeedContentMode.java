package com.baidu.androidstore.content.community.widget;

/**
 * How FeedContent lays out a feed's text and pictures.
 */
public enum FeedContentMode {
    DEFAULT,
    DETAIL,
    PICTURE,
    MIXED_POSTS,
    TXT_PICTURE,
}
