/*
 * Callback that runs when a registered entry's condition is notified.
 */
package com.baidu.androidstore.user.ui;

import android.content.Context;

public interface ActionCallback {

    public void onAction(Context context, NextAction entry);
}
