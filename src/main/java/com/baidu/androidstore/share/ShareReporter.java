/*
 * Process-wide relay for share results. Strategies report to the single ShareReporter, which
 * reposts each result to the main thread handler and passes it to every registered ShareCallback.
 * ShareController adds its callback when a share starts and removes it on release or when the
 * callback is replaced.
 */
package com.baidu.androidstore.share;

import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.UiUtils2;

import java.util.LinkedList;

/***
 * Function--------分享接口类的回调报告主类
 ***/

public class ShareReporter implements ShareCallback {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ShareReporter instance;

    private ShareReporter() {
    }

    public static ShareReporter getInstance() {
        if (instance == null) {
            synchronized (ShareReporter.class) {
                if (instance == null) {
                    instance = new ShareReporter();
                }
            }
        }

        return instance;
    }

    LinkedList<ShareCallback> listeners = new LinkedList<ShareCallback>();

    void addListener(ShareCallback listener) {
        // The contains check keeps a callback from being added twice, so it is called once per
        // result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void removeListener(ShareCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    @Override
    public void onShareResult(boolean result, int share_type, String msg) {
        Logger.debug("ShareResultListener", "onShareResult result = " + result + " shareType = " + share_type + " msg = " + msg);
        // These final copies let the anonymous Runnable capture the arguments.
        final boolean finalResult = result;
        final int shareType = share_type;
        final String finalMsg = msg;
        // deliver the result to the listeners on the main thread
        UiUtils2.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (ShareCallback listener : listeners) {
                    listener.onShareResult(finalResult, shareType, finalMsg);
                }
            }
        });
    }
}
