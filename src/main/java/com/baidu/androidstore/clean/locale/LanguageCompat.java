/*
 * Maps the current locale to a language string and then to a numeric language id, falling back to
 * 1 (the id used for "en") when nothing matches. getCurrentLanguage keeps the full locale string
 * only for the entries in SUPPORTED_LANGUAGES and otherwise drops to the bare language code.
 * getCurrentLocaleId passes that string through LANGUAGE_IDS. Both tables are filled once in
 * static initializers and never changed afterwards.
 */
package com.baidu.androidstore.clean.locale;

import android.content.Context;

import com.baidu.androidstore.clean.config.ContextLocale;
import com.baidu.androidstore.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 支持的语言版本，当不支持的语言时，使用英文兼容
 */
public class LanguageCompat {
    /**
     * Locales whose country part matters; every other locale is reduced to its language code
     * before lookup.
     */
    private static final List<String> SUPPORTED_LANGUAGES = new ArrayList<String>();
    static {
        SUPPORTED_LANGUAGES.add("pt_BR");
        SUPPORTED_LANGUAGES.add("zh_CN");
        SUPPORTED_LANGUAGES.add("zh_TW");
    }
    /**
     * Several keys share an id: hi, ur, mr, bn, ta and fa all map to 1, the same id as en.
     */
    private static final Map<String, Integer> LANGUAGE_IDS = new HashMap<String, Integer>();
    static {
        LANGUAGE_IDS.put("en", 1);
        LANGUAGE_IDS.put("in", 2);
        LANGUAGE_IDS.put("de", 3);
        LANGUAGE_IDS.put("es", 4);
        LANGUAGE_IDS.put("fr", 5);
        LANGUAGE_IDS.put("it", 6);
        LANGUAGE_IDS.put("pt_BR", 7);
        LANGUAGE_IDS.put("pt", 8);
        LANGUAGE_IDS.put("ru", 9);
        LANGUAGE_IDS.put("tr", 10);
        LANGUAGE_IDS.put("vi", 11);
        LANGUAGE_IDS.put("th", 12);
        LANGUAGE_IDS.put("ar", 13);
        LANGUAGE_IDS.put("ja", 14);
        LANGUAGE_IDS.put("ko", 15);
        LANGUAGE_IDS.put("zh_CN", 16);
        LANGUAGE_IDS.put("zh_TW", 17);
        
        LANGUAGE_IDS.put("hi", 1);
        LANGUAGE_IDS.put("ur", 1);
        LANGUAGE_IDS.put("mr", 1);
        LANGUAGE_IDS.put("bn", 1);
        LANGUAGE_IDS.put("ta", 1);
        LANGUAGE_IDS.put("fa", 1);
    }

    /**
     * The caller must pass a key that is in LANGUAGE_IDS, because the Integer from the map is
     * unboxed directly; getCurrentLocaleId is the variant with a default.
     */
    public static int getLanguageId(String language) {
        return LANGUAGE_IDS.get(language);
    }

    /**
     * 获得当前语言
     * 
     * @param context
     * @return 如果不是支持的，返回上层语言
     */
    public static String getCurrentLanguage(Context context) {
        Locale locale = ContextLocale.getLocale(context);
        // Locale.toString gives strings such as "zh_CN" or "pt_BR", so Brazil keeps "pt_BR" (id 7)
        // while pt_PT falls back to "pt" (id 8).
        if (SUPPORTED_LANGUAGES.contains(locale.toString())) {
            return locale.toString();
        } else {
            return locale.getLanguage();
        }
    }

    /**
     * 获得当前语言Id
     * 
     * @param context
     * @return 如果不支持当前语言，返回英文
     */
    public static int getCurrentLocaleId(Context context) {
        String language = getCurrentLanguage(context);

        Logger.debug("LanguageCompat", "getCurrentLocaleID localString=" + language);
        Integer localeId = LANGUAGE_IDS.get(language);

        // A language with no entry, such as "zh" from zh_HK, gets 1.
        return localeId == null ? 1 : localeId;
    }

}
