/*
 * Caches a lowercase country ISO code in static state. refreshCountryIso fills it from the network
 * operator, falling back to the device locale when that is empty. getCountryIso returns the cache,
 * or when it is empty, loads a saved value from the AdsBusiness-data preferences.
 */
package com.baidu.adsbusiness.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public class CountryUtils {
    private static String countryIso = "";
    private static HashMap<String, String> localeMap = new HashMap<>();
    static {
        localeMap.put("en", "en_US");
        localeMap.put("id", "in_ID");
        localeMap.put("br", "pt_BR");
    }

    public static void refreshCountryIso(Context context)
    {
        // The TelephonyManager reading wins. The locale is used only when the network gives no
        // country.
        countryIso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso().toLowerCase(Locale.US);
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
        }
    }

    public static String getCountryIso(Context context) {
        String iso = "";
        if (!TextUtils.isEmpty(countryIso)) {
            iso = countryIso;
        } else {
            // A missing or empty stored value leaves the cache empty, so the next call reads
            // preferences again.
            countryIso = context.getSharedPreferences("AdsBusiness-data", Context.MODE_PRIVATE).getString("selected_country_iso", "");
            iso = countryIso;
        }
        return iso;

    }
}
