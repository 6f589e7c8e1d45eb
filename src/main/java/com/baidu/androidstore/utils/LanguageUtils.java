/*
 * Maps the locale in effect to the flag drawable that stands for it, falling back to a global
 * flag.
 */
package com.baidu.androidstore.utils;

import com.baidu.androidstore.R;

import java.util.Locale;

/**
 * The flag icon of the language in effect, as the language dialog shows it.
 */
public class LanguageUtils {

    public static int getLanguageIconRes() {
        // This is the process default locale, which LocaleManager.applyLocale sets once a language
        // has been chosen.
        Locale locale = LocaleManager.getLocale();
        String country = locale.getCountry();
        // Country is checked before language, so an Arabic locale of Egypt ("ar_EG") gets the
        // Egypt flag, and only Arabic locales of other countries reach the Arabic one.
        if ("ID".equals(country)) {
            return R.drawable.language_in;
        } else if ("BR".equals(country)) {
            return R.drawable.language_br;
        } else if ("IN".equals(country)) {
            return R.drawable.language_india;
        } else if ("TH".equals(country)) {
            return R.drawable.language_thai;
        } else if ("EG".equals(country)) {
            return R.drawable.language_eg;
        } else if ("IQ".equals(country)) {
            return R.drawable.language_iq;
        } else if ("SA".equals(country)) {
            return R.drawable.language_sa;
        } else if ("IR".equals(country)) {
            return R.drawable.language_ir;
        } else if ("ar".equals(locale.getLanguage())) {
            return R.drawable.language_ar;
        }
        // Anything else, including a locale with no country, gets the global flag.
        return R.drawable.language_global;
    }
}
