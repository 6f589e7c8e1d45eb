package com.baidu.androidstore.feedback;

import android.text.style.URLSpan;
import android.view.View;

/**
 * Keeps the link's URL but reports clicks to the helper's listener. When flag is false, the link
 * is not opened.
 */
class FeedbackHelper$MyUrlSpan extends URLSpan {
    final FeedbackHelper helper;
    private boolean flag;

    public FeedbackHelper$MyUrlSpan(FeedbackHelper helper, boolean flag, String src) {
        super(src);
        this.helper = helper;
        this.flag = flag;
    }

    @Override
    public void onClick(View widget) {
        // The listener runs before the default action that opens the URL.
        if(helper.listener != null) {
            helper.listener.onUrlClick(widget, getURL());
        }
        if(flag) {
            super.onClick(widget);
        }
    }

}
