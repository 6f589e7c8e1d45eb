// Stand-in for the AppsFlyer attribution SDK (com.appsflyer), whose old static API no registry
// serves. Analytics record nothing remote: tracking is dropped, and conversion data, which only
// the attribution service has, is reported as a failure.
package com.appsflyer;

import android.content.Context;

public final class AppsFlyerLib {
    private AppsFlyerLib() {
    }

    public static void setCustomerUserId(String id) {
    }

    public static void setAppsFlyerKey(String key) {
    }

    public static void getConversionData(Context context, ConversionDataListener listener) {
        listener.onConversionFailure("no attribution service: AppsFlyer stand-in");
    }

    public static void sendTracking(Context context) {
    }
}
