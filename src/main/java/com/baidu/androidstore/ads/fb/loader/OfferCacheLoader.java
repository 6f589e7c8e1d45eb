/*
 * Starts ad loads for configured placements and holds back repeated loads of the same event.
 * loadAll asks AdsManager to request each placement marked for caching. load looks up the event's
 * placement, records the start time in lastLoadTimes and passes the placement to OfferLoader, but
 * skips the event if its last start was under HIT_PAST milliseconds ago. cancel forgets that time.
 */
package com.baidu.androidstore.ads.fb.loader;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.androidstore.ads.fb.AdsManager;
import com.baidu.androidstore.ads.fb.config.Placement;
import com.baidu.androidstore.ads.fb.config.PlacementRegistry;
import com.baidu.androidstore.lifecycle.Registrar;
import com.baidu.androidstore.utils.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OfferCacheLoader {
    /**
     * Compared against differences of System.currentTimeMillis values, so it is in milliseconds.
     */
    private static final long HIT_PAST = 30;

    private Context context;
    private Map<String, Long> lastLoadTimes;

    public OfferCacheLoader(Context context) {
        this.context = context;
        lastLoadTimes = new HashMap<>();
    }

    private void loadCache() {
        Logger.log("ads_tag", "start to load offer cache");
        Collection<Placement> placements = PlacementRegistry.placements.values();
        int count = placements.size();
        if (count <= 0) {
            return;
        }
        for (Placement p : placements) {
            // Null placements and those not marked for caching are skipped.
            if (p != null) {
                if (p.isCache()) {
                    String event = p.getEvent();
                    Logger.log("ads_tag", "load cache event:" + event);
                    AdsManager.getInstance().requestEvent(event, null, null);
                }
            }
        }
    }

    public void loadAll() {
        if (PlacementRegistry.placements.size() <= 0) {
            Logger.log("ads_tag", "fb config is empty");
        } else {
            loadCache();
        }
    }

    public void cancel(String event) {
        if (lastLoadTimes.containsKey(event)) {
            lastLoadTimes.remove(event);
        }
    }

    public void load(String event, Registrar registrar) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // Prepares a Looper only for a calling thread that lacks one; a thread that already has
        // one is left as it is.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        long now = System.currentTimeMillis();
        // Example: if the last start was at 1000, a call at 1020 gives past 20 and is dropped,
        // while a call at 1040 gives 40 and loads again.
        if (lastLoadTimes.containsKey(event)) {
            long last = lastLoadTimes.get(event);
            long past = (now - last);
            if (past < HIT_PAST) {
                Logger.log("ads_tag", "it's loading event:" + event + " past:" + past);
                return;
            }
        }

        Placement placement = PlacementRegistry.placements.get(event);
        if (placement == null) {
            return;
        }
        // The time is recorded only once a placement exists, so unknown events never hold back
        // later loads.
        lastLoadTimes.put(event, now);
        OfferLoader.load(context, placement, registrar);
    }
}
