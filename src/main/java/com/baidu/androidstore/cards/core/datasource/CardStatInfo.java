/*
 * Collects per-card statistics: counts of app exposures, detail opens and downloads, plus offer
 * impressions and offer clicks for apps whose flags equal 2. Each count is kept in a lazily
 * created map under a key derived from a package id or name. saveAndReset turns the data into one
 * pipe-separated record stored through ActionDataManager, then reports impressions and offer
 * clicks and clears everything. recordExposure, recordDetail and recordDownload save on their own,
 * using the application context, once their map grows past a threshold; the ByName and ByKey
 * variants only count.
 */
package com.baidu.androidstore.cards.core.datasource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.adsbusiness.redirect.RedirectManager;
import com.baidu.adsbusiness.sdk.ImpressionUrlRequestService;
import com.baidu.androidstore.StoreApplication;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.settings.OfferControl;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.statistics.FlurryReporter;
import com.baidu.androidstore.utils.DeviceUtils;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stat for cards. Record card's info and app info in the card
 */
public class CardStatInfo {

    public int exposureCount;
    public int clickCount;
    public String cardName;
    public String listId;
    public String subId;
    public int pageIndex;

    /**
     * Exposure counts by key. A key is the id, then "_p" when the pull-sort flag is set, then "_"
     * and the index when the index is not negative, so "a" with the flag and index 3 becomes
     * "a_p_3".
     */
    private HashMap<String, Integer> exposures;
    /**
     * Maps package name to impression value for flagged apps; only the first exposure per package
     * is kept.
     */
    private HashMap<String, String> impressionMap;
    private HashMap<String, Integer> detailMap;
    /**
     * Maps package name to "offerId|index" from the latest detail open of a flagged app; a later
     * open overwrites the earlier value.
     */
    private HashMap<String, String> clickMap;
    private HashMap<String, Integer> downloadMap;
    /**
     * Impression URLs handed to ImpressionUrlRequestService; only non-empty URLs are collected.
     */
    private ArrayList<String> impressionUrls;

    public CardStatInfo(String name) {
        cardName = name;
    }

    /**
     * Each click becomes "package|offerId|index|sdkVersion|appVersion;". All clicks are joined
     * into one string, stored under its own numeric key and, when OfferControl.flurryEnabled is
     * set, sent through FlurryReporter.
     */
    private void reportOfferClicks(Context context) {
        if (clickMap==null || clickMap.size()==0)
            return;

        StringBuilder builder = new StringBuilder();
        String offerData;

        if (clickMap.size() > 0) {
            for (Map.Entry<String, String> item : clickMap.entrySet()) {
                builder.append(item.getKey()).append("|")
                        .append(item.getValue()).append("|")
                        .append(RedirectManager.getSdkVersion()).append("|")
                        .append(DeviceUtils.getVersionName(context)).append(";");
            }
        }

        offerData = builder.toString();
        if (!TextUtils.isEmpty(offerData)) {
            ActionDataManager.setString(context, 68131246, offerData);
            if (OfferControl.flurryEnabled) {
                FlurryReporter.reportEvent("offer_campaigns_click", offerData);
            }
        }
    }

    /**
     * Builds a JSON object of package name to impression value. An entry whose put throws is
     * printed and skipped, and nothing is sent if the object ends up empty.
     */
    private void reportImpressions(Context context) {
        if (impressionMap==null || impressionMap.size()==0)
            return;

        JSONObject jObject = new JSONObject();

        if (impressionMap.size() > 0) {
            for (Map.Entry<String, String> item : impressionMap.entrySet()) {
                try {
                    jObject.put(item.getKey(), item.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String offerData = jObject.toString();
        if (!TextUtils.isEmpty(offerData) && jObject.length() > 0) {
            RedirectManager.sendOfferTrack(context, offerData);
            ActionDataManager.setString(context, 68131242, offerData);
            if (OfferControl.flurryEnabled) {
                FlurryReporter.reportEvent("offer_impression_exposured", offerData);
            }

            // The URL list is sent only when impression URLs are enabled and at least one was
            // collected. Stopping the service first ends any running instance before it is started
            // again with the new list.
            if (OfferControl.impressionUrlEnabled) {
                if (impressionUrls != null && impressionUrls.size() != 0) {
                    Intent service = new Intent(context, ImpressionUrlRequestService.class);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("ImpressionList", impressionUrls);
                    service.putExtras(bundle);
                    context.stopService(service);
                    context.startService(service);
                }
            }
        }
    }

    /**
     * Keeps every pipe field non-empty by turning null or empty values into "_".
     */
    public String orUnderscore(String value) {
        return TextUtils.isEmpty(value) ? "_" : value;
    }

    /**
     * The maps are dropped rather than cleared, so the next record call allocates them again.
     */
    public void reset() {
        exposureCount = 0;
        clickCount = 0;
        exposures = null;
        impressionMap = null;
        detailMap = null;
        clickMap = null;
        downloadMap = null;
        impressionUrls = null;
    }

    /**
     * Writes nothing and keeps the collected data when cardName or listId is empty, or when every
     * counter and map is empty. Otherwise the record is
     * cardName|listId|subId|exposureCount|clickCount|exposures|details|downloads|pageIndex. Each
     * map section is "[key_count,...]" with a trailing comma, or "_" when empty; for example,
     * exposures {a_0:2} give "[a_0_2,]".
     */
    public void saveAndReset(Context context) {
        if (TextUtils.isEmpty(cardName) || TextUtils.isEmpty(listId)) {
            Logger.debug("CardStatInfo", "saveStatAndReset, no cardName or listId, ignore");
            return;
        }

        // update stats if there is data
        int exposureEntries = (exposures==null)?0:exposures.size();
        int detailEntries = (detailMap==null)?0:detailMap.size();
        int downloadEntries = (downloadMap==null)?0:downloadMap.size();
        int impressionEntries = (impressionMap==null)?0:impressionMap.size();
        if (exposureCount == 0 && clickCount == 0 && exposureEntries==0 && detailEntries==0 && downloadEntries==0 && impressionEntries==0) {
            Logger.debug("CardStatInfo", "saveStatAndReset, stat info empty, ignore, card:" + cardName + " listId:" + listId);
            return;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(cardName).append("|")
                .append(orUnderscore(listId)).append("|")
                .append(orUnderscore(subId)).append("|")
                .append(exposureCount).append("|")
                .append(clickCount).append("|");

        if (exposures != null && exposures.size()!=0) {
            builder.append("[");
            for (Map.Entry item : exposures.entrySet()) {
                String info = (String)item.getKey() + "_" + item.getValue();
                builder.append(info);
                builder.append(",");
            }
            builder.append("]");

        } else {
            builder.append("_");
        }
        builder.append("|");

        if (detailMap != null && detailMap.size()!=0) {
            builder.append("[");
            for (Map.Entry item : detailMap.entrySet()) {
                String info = (String)item.getKey() + "_" + item.getValue();
                builder.append(info);
                builder.append(",");
            }
            builder.append("]");

        } else {
            builder.append("_");
        }
        builder.append("|");

        // Unlike the two sections above, the download section lists only the keys and leaves out
        // the counts.
        if (downloadMap!=null && downloadMap.size()!= 0){
            builder.append("[");
            for (Map.Entry<String, Integer> item : downloadMap.entrySet()) {
                builder.append(item.getKey());
                builder.append(",");
            }
            builder.append("]");

        } else {
            builder.append("_");
        }
        builder.append("|");
        builder.append(pageIndex);

        String info = builder.toString();
        Logger.info("CardStatInfo", "saveStatAndReset: " + info);

        // The summary is stored first. The report calls that follow read impressionMap, clickMap
        // and impressionUrls, which is why reset runs only after them.
        ActionDataManager.setString(context, 68131266, info);

        // save impression map
        reportImpressions(context);

        // save offer campaigns
        reportOfferClicks(context);

        // reset for next time
        reset();
    }

    /**
     * Counts one exposure of an app under its derived key, using needsUpdate as the pull-sort
     * flag. For a flagged app, the first exposure per package name also stores getImpressUrl in
     * impressionMap and, when non-empty, getImpressionUrl in impressionUrls.
     */
    public void recordExposure(AppInfoOv item, int index) {
        boolean isPullSort = item.needsUpdate;
        String pkgId = item.getPackageId();
        if (isPullSort) {
            pkgId += "_p";
        }
        if (index >= 0) {
            pkgId += "_" + index;
        }
        if (exposures == null) {
            exposures = new HashMap<>();
        }
        Integer num = exposures.get(pkgId);
        num = num==null? 1 : num + 1;
        exposures.put(pkgId, num);

        if (item.getFlags() == 2) {
            if (impressionMap == null) {
                impressionMap = new HashMap<>();
            }

            String pkgName = item.getPackageName();
            if (!impressionMap.containsKey(pkgName)) {
                String url = item.getImpressionUrl();
                impressionMap.put(pkgName, item.getImpressUrl());

                if (url!=null && url.length() > 0) {
                    if (impressionUrls == null) {
                        impressionUrls = new ArrayList<>();
                    }
                    impressionUrls.add(url);
                }
            }
        }

        // More than 30 distinct exposure keys triggers an immediate save, which also resets all
        // maps and counters.
        if (exposures.size() > 30) {
            Logger.debug("CardStatInfo", "exp app > 30 trigger save log");
            saveAndReset(StoreApplication.getAppContext());
        }
    }

    /**
     * Uses the same key and counting as recordExposure for a plain name, without offer tracking or
     * the size-triggered save.
     */
    public void recordExposureByName(String name, boolean isPullSort, int index) {
        boolean includeInHome = isPullSort;
        String pkgId = name;
        if (includeInHome) {
            pkgId += "_p";
        }
        if (index >= 0) {
            pkgId += "_" + index;
        }
        if (exposures == null) {
            exposures = new HashMap<>();
        }
        Integer num = exposures.get(pkgId);
        num = num==null? 1 : num + 1;
        exposures.put(pkgId, num);
    }

    /**
     * Counts one detail open under the same key rules as recordExposure. For a flagged app it also
     * records the offer id and index for click reporting.
     */
    public void recordDetail(AppInfoOv item, int index) {
        String pkgId = item.getPackageId();
        if (item.needsUpdate) {
            pkgId += "_p";
        }

        if (index >= 0) {
            pkgId += "_" + index;
        }

        if (detailMap == null) {
            detailMap = new HashMap<>();
        }

        Integer num = detailMap.get(pkgId);
        num = num==null? 1 : num + 1;
        detailMap.put(pkgId, num);

        if (item.getFlags() == 2) {
            // save offer click campaigns
            if (clickMap==null) {
                clickMap = new HashMap<>();
            }

            String pkgName = item.getPackageName();
            clickMap.put(pkgName, item.getOfferId()+"|"+index);
        }

        // More than 10 distinct detail keys triggers a save and reset.
        if (detailMap.size() > 10) {
            Logger.debug("CardStatInfo", "into detail > 10 trigger save log");
            saveAndReset(StoreApplication.getAppContext());
        }
    }

    /**
     * Counts only, with no offer data and no automatic save; recordDetailByKey behaves the same
     * way.
     */
    public void recordDetailByName(String name, boolean isPullSort, int index) {
        boolean includeInSearch = isPullSort;
        String pkgId = name;
        if (includeInSearch) {
            pkgId += "_p";
        }
        if (index >= 0) {
            pkgId += "_" + index;
        }
        if (detailMap == null) {
            detailMap = new HashMap<>();
        }
        Integer num = detailMap.get(pkgId);
        num = num==null? 1 : num + 1;
        detailMap.put(pkgId, num);
    }

    public void recordDetailByKey(String key, boolean includeInSearch, int index) {
        String pkgId = key;
        if (includeInSearch) {
            pkgId += "_p";
        }
        if (index >= 0) {
            pkgId += "_" + index;
        }
        if (detailMap == null) {
            detailMap = new HashMap<>();
        }
        Integer num = detailMap.get(pkgId);
        num = num==null? 1 : num + 1;
        detailMap.put(pkgId, num);
    }

    /**
     * Download counts follow the same suffix rules; for example, "a" with index 0 and no flag is
     * stored as "a_0". More than 10 distinct keys triggers a save and reset.
     */
    public void recordDownload(String pkgId, boolean isPullSort, int index) {
        String key = pkgId;
        if (isPullSort) {
            key += "_p";
        }
        if (index >= 0) {
            key += "_" + index;
        }
        if (downloadMap == null) {
            downloadMap = new HashMap<>();
        }
        Integer num = downloadMap.get(key);
        num = num==null? 1 : num + 1;
        downloadMap.put(key, num);

        if (downloadMap.size() > 10) {
            Logger.debug("CardStatInfo", "download app > 10 trigger save log");
            saveAndReset(StoreApplication.getAppContext());
        }
    }
}
