package com.baidu.androidstore.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.baidu.androidstore.config.AppConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The store's country branch and UI language. Both are picked in LanguageDialog and kept in
 * AppConfig ("selected_country_ios" holds the branch tag such as "id" or "in",
 * "selected_country_language" the locale code such as "in_ID"); until one is picked they follow
 * the system locale.
 */
public class LocaleManager {

    /** Branch tags the store serves (LanguageDialog's tags); any other country is "en". */
    private static final List<String> BRANCHES = Arrays.asList("id", "br", "in", "th", "eg", "iq",
            "sa", "ir");

    public static void setCountryCode(Context context, String countryCode) {
        AppConfig.getInstance(context).setSelectedCountryIos(countryCode);
    }

    public static void setLocaleCode(Context context, String localeCode) {
        AppConfig.getInstance(context).setSelectedCountryLanguage(localeCode);
    }

    public static String getCountryCode(Context context) {
        String code = AppConfig.getInstance(context).getSelectedCountryIos();
        if (TextUtils.isEmpty(code)) {
            String country = Locale.getDefault().getCountry().toLowerCase(Locale.US);
            code = BRANCHES.contains(country) ? country : "en";
        }
        return code;
    }

    public static String getLocaleCode(Context context) {
        String code = AppConfig.getInstance(context).getSelectedCountryLanguage();
        return TextUtils.isEmpty(code) ? Locale.getDefault().toString() : code;
    }

    /** The locale in effect: the one applyLocale set, else the system's. */
    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String normalizeLanguage(String countryCode) {
        return TextUtils.isEmpty(countryCode) ? "en" : countryCode.toLowerCase(Locale.US);
    }

    /** Sets the chosen locale on the process and on the context's resources. */
    public static void applyLocale(Context context) {
        String code = AppConfig.getInstance(context).getSelectedCountryLanguage();
        if (TextUtils.isEmpty(code)) {
            return;
        }
        String[] parts = code.split("_");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isArabicLocale(Context context) {
        return "ar".equals(getLanguage(context));
    }

    public static boolean isIranLocale(Context context) {
        return "fa".equals(getLanguage(context));
    }

    public static boolean isIndonesiaLocale(Context context) {
        return "id".equals(getCountryCode(context));
    }

    public static boolean isRightToLeft(Context context) {
        return isArabicLocale(context) || isIranLocale(context);
    }

    public static String getFacebookUrl(Context context) {
        return "https://social.example/facebook/" + getCountryCode(context);
    }

    public static String getTwitterUrl(Context context) {
        return "https://social.example/twitter/" + getCountryCode(context);
    }
}
