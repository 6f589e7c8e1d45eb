package com.baidu.androidstore.content.community.widget;

/**
 * What the two buttons of FeedOperation show: likes and replies, or likes and unlikes.
 */
public enum FeedOperationMode {
    LIKE_COMMENT,
    LIKE_UNLIKE,
}
