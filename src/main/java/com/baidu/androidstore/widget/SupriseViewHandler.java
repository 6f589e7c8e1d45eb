/*
 * A Handler that forwards each message's what code to a SupriseView held through a weak reference,
 * so queued messages do not keep the view reachable; once the view is collected, messages fall to
 * Handler's default handling.
 */
package com.baidu.androidstore.widget;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class SupriseViewHandler extends Handler {
    private final WeakReference<SupriseView> viewRef;

    public SupriseViewHandler(SupriseView view) {
        viewRef = new WeakReference<SupriseView>(view);
    }

    private SupriseView getView() {
        return null != viewRef ? viewRef.get() : null;
    }

    final void sendDelayedMessage(long delayMillis, int msg) {
        Message message = obtainMessage(msg);
        // Dropping queued messages with the same code first leaves at most one pending per code.
        removeMessages(msg);
        sendMessageDelayed(message, delayMillis);
    }

    @Override
    public void handleMessage(Message msg) {
        SupriseView view = getView();
        if (null != view) {
            view.dispatchMessage(msg.what);
        } else {
            super.handleMessage(msg);
        }
    }
}
