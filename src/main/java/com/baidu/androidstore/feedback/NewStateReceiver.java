/*
 * Passes show_new and dismiss_new broadcasts to every listener held by NewFeedbackManager.
 */
package com.baidu.androidstore.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class NewStateReceiver extends BroadcastReceiver  {
    final NewFeedbackManager manager;
    NewStateReceiver(NewFeedbackManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!TextUtils.isEmpty(action)) {
            if(action.equals("com.baidu.androidstore.feedback.show_new")) {
                // The loop walks the manager's ArrayList directly, so a listener must not add or
                // remove listeners inside onShow or onDismiss.
                if(manager.listeners != null && manager.listeners.size() > 0) {
                    for(NewFeedbackListener listener : manager.listeners) {
                        listener.onShow();
                    }
                }
            } else if(action.equals("com.baidu.androidstore.feedback.dismiss_new")) {
                if(manager.listeners != null && manager.listeners.size() > 0) {
                    for(NewFeedbackListener listener : manager.listeners) {
                        listener.onDismiss();
                    }
                }
                // Cleared after the listeners run, so getHasNew still returns true while onDismiss
                // is executing.
                manager.hasNew = false;
            }
        }
    }
}
