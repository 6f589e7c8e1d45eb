/*
 * A vertical LinearLayout base for a feed's parts. Each constructor sets the orientation itself,
 * since none of them delegates to another.
 */
package com.baidu.androidstore.content.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.androidstore.content.community.data.SingleFeedInfo;

/**
 * Base of the feed's parts (title, content, operation bar, comments): each binds one feed.
 */
public abstract class BaseFeedView extends LinearLayout {

    public BaseFeedView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public BaseFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
    }

    /**
     * Each subclass decides how its own views are filled from the given feed.
     */
    public abstract void setData(SingleFeedInfo info);
}
