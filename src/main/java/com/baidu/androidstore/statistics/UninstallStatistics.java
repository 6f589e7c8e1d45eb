/*
 * Builds the "uninstall" record and renders it as a URL query string instead of JSON. collect
 * keeps the base fields but replaces languageIso with the full locale string. buildQueryString
 * then concatenates the fields into parameters. collect must run first.
 */
package com.baidu.androidstore.statistics;

import android.content.Context;

import com.baidu.androidstore.utils.LocaleManager;

import java.net.URLEncoder;

public class UninstallStatistics extends BaseStatistics {

    @Override
    public void collect(Context context) {
        super.collect(context);
        // Locale.toString gives the full form, such as "en_US", instead of the base locale code.
        languageIso = LocaleManager.getLocale().toString();
    }

    @Override
    String getType() {
        return "uninstall";
    }

    public String buildQueryString() {
        // The string starts with "?", so it is appended directly to a base URL.
        StringBuilder builder = new StringBuilder("?type=uninstall");
        builder.append("&userId=").append(uid);
        builder.append("&channel=").append(channel);
        builder.append("&subChannel=").append(subChannel);
        builder.append("&currChannel=").append(currChannel);
        builder.append("&appVer=").append(appVer);
        builder.append("&appVerName=").append(appVerName);
        builder.append("&networkType=").append(networkType);
        // Only these four values are URL-encoded. URLEncoder.encode throws on null, so each of
        // them must be non-null.
        builder.append("&networkCountryIos=").append(URLEncoder.encode(networkCountryIso));
        builder.append("&model=").append(URLEncoder.encode(model));
        builder.append("&verRelease=").append(URLEncoder.encode(verRelease));
        builder.append("&screenHight=").append(screenHeight);
        builder.append("&screenWidth=").append(screenWidth);
        // The uninstall time is taken when the string is built, not when the data was collected.
        builder.append("&unInstallTime=").append(System.currentTimeMillis());
        builder.append("&countryIso=").append(URLEncoder.encode(countryIso));
        builder.append("&language=").append(languageIso);
        if (isSysApp) {
            builder.append("&isSysApp=1");
        }
        return builder.toString();
    }
}
