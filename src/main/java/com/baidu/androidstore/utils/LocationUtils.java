package com.baidu.androidstore.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, as the nearby-apps card sends it.
 */
public class LocationUtils {
    private static final String PREFS = "location";

    /**
     * The most recent fix any provider holds, or null when there is none or location is not
     * permitted.
     */
    public static Location getLastLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                Logger.w("LocationUtils", "no location permission for " + provider);
            }
        }
        return best;
    }

    /**
     * Keeps the last known location (latitude, longitude, time) in the app's preferences.
     */
    public static void saveLocation(Context context) {
        Location l = getLastLocation(context);
        if (l != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString("last", l.getLatitude() + "," + l.getLongitude() + "," + l.getTime())
                    .apply();
        }
    }
}
