// Stand-in for the Baidu push SDK's entry point (com.baidu.android.pushservice), which no
// registry serves. Push is a remote service that is not rebuilt: with no push server, tag
// changes go nowhere and no result comes back.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public final class PushManager {
    private PushManager() {
    }

    public static void setTags(Context context, List<String> tags) {
    }

    public static void delTags(Context context, List<String> tags) {
    }

    /** Asks the push service to bind this device; with no push service, no bind result comes. */
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
