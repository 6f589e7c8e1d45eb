/*
 * Wraps AppsFlyer attribution tracking. A static initializer configures the library once: it sets
 * the customer user id to the device uuid, sets the key, and registers a listener that only logs
 * the conversion attributes or the error. sendTracking then reports an app launch through the
 * library.
 */
package com.baidu.androidstore.statistics;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.ConversionDataListener;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.utils.DeviceUtils;

import java.util.Map;

public class AppsFlyerTracker {
    static {
        // This block runs once, on the first use of the class such as the first sendTracking call.
        // It uses the application context from StoreApplication, so that context must already be
        // available.
        AppsFlyerLib.setCustomerUserId(DeviceUtils.getUuid(StoreApplication.getAppContext()));
        // AppsFlyer 的 Key
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
        AppsFlyerLib.getConversionData(StoreApplication.getAppContext(), new ConversionDataListener() {
            @Override
            public void onConversionDataLoaded(Map<String, String> map) {
                for (String attrName : map.keySet())
                    Log.d("AppsFlyerTest", "attribute: " + attrName + " = " + map.get(attrName));
            }

            @Override
            public void onConversionFailure(String s) {
                Log.d("AppsFlyerTest", "error getting conversion data: " + s);
            }
        });
    }

    public static void sendTracking(Context context) {
        // The application context is passed so the library never holds on to an Activity.
        AppsFlyerLib.sendTracking(context.getApplicationContext());
    }
}
