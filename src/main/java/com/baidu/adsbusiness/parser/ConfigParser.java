/*
 * Turns the JSON text of a config reply into an AdsConfig, kept in the public config field. That
 * field stays null unless errno is exactly 0. Top-level fields and the five report addresses are
 * read with opt accessors, so absent keys become empty strings or 0 rather than errors.
 */
package com.baidu.adsbusiness.parser;

import com.baidu.adsbusiness.model.AdsConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the reply of ConfigRequest:
 * {"errno":0,"product":"..","timestamp":..,"not_change":0|1,
 * "report":{"impression_url":..,"click_url":..,"install_url":..,"download_url":..,"active_url":..}}
 * (the "report" object has the keys of the bundled default list). config stays null for a reply
 * with a non-zero errno.
 */
public class ConfigParser {
    public AdsConfig config;

    public static ConfigParser parse(String text) throws JSONException {
        ConfigParser parser = new ConfigParser();
        JSONObject json = new JSONObject(text);
        // A missing errno defaults to -1, so a reply without one counts as failed; malformed text
        // has already thrown JSONException in the constructor above.
        if (json.optInt("errno", -1) != 0) {
            return parser;
        }
        AdsConfig config = new AdsConfig();
        config.product = json.optString("product");
        config.timeStamp = json.optLong("timestamp");
        // Only the value 1 means unchanged; 0, a missing key (optInt gives 0) or any other number
        // gives false.
        config.notChange = json.optInt("not_change") == 1;
        // Unlike the opt calls, getJSONObject throws JSONException when report is missing or not
        // an object, so such a reply fails as a whole even with errno 0.
        JSONObject report = json.getJSONObject("report");
        config.impressionUrl = report.optString("impression_url");
        config.clickUrl = report.optString("click_url");
        config.installUrl = report.optString("install_url");
        config.downloadUrl = report.optString("download_url");
        config.activeUrl = report.optString("active_url");
        parser.config = config;
        return parser;
    }

    @Override
    public String toString() {
        // Log form, e.g. a config with product p and timestamp 5 prints p@5.
        return config == null ? "no config" : config.getProduct() + "@" + config.getTimeStamp();
    }
}
