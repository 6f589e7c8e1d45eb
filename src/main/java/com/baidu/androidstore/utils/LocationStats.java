package com.baidu.androidstore.utils;

import android.content.Context;
import android.location.Location;

import com.baidu.androidstore.statistics.ActionDataManager;

/**
 * Location statistic of the first launch: the last known position ("latitude,longitude"),
 * recorded with the action counts (id 68131422) for their next upload.
 */
public class LocationStats {

    public static void report(Context context) {
        Location location = LocationUtils.getLastLocation(context);
        if (location != null) {
            ActionDataManager.setString(context, 68131422,
                    location.getLatitude() + "," + location.getLongitude());
        }
    }
}
