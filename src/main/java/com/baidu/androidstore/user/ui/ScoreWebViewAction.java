/*
 * Opens the score web view activity from a NextAction whose payload is an Object array holding
 * url, title and a Boolean show-points flag, in that order.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;

public class ScoreWebViewAction implements ActionCallback {

    @Override
    public void onAction(Context context, NextAction action) {
        Object[] args = (Object[]) action.payload;
        String url = (String) args[0];
        String title = (String) args[1];
        boolean shouldShowPoints = (Boolean) args[2];
        ScoreWebViewActivity.startWithBar(context, url, title, shouldShowPoints);
    }

}
