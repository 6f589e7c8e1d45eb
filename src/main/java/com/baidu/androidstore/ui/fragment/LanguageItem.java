package com.baidu.androidstore.ui.fragment;

/**
 * One row of the language dialog: its flag and name resources, the country code (the store's
 * region tag) and the locale code it switches to.
 */
class LanguageItem {
    final int iconResId;
    final int nameResId;
    final String countryCode;
    final String localeCode;

    LanguageItem(int iconResId, int nameResId, String countryCode, String localeCode) {
        this.iconResId = iconResId;
        this.nameResId = nameResId;
        this.countryCode = countryCode;
        this.localeCode = localeCode;
    }
}
