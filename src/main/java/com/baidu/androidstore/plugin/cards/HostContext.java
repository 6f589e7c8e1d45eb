/*
 * Holds the host Context in its own type, separate from the plugin Context that a card keeps as
 * mContext.
 */
package com.baidu.androidstore.plugin.cards;

import android.content.Context;

public final class HostContext {

    private Context mContext;

    public HostContext(Context context) {
        mContext = context;
    }


    public Context getContext() {
        return mContext;
    }
}
