package com.baidu.androidstore.plugin.proxy;

import java.util.List;

/**
 * Data Parser.
 * <p/>
 * Parse raw data, then convert them into appropriate AppInfoOv objects.
 */
public interface ParserProxy {

    /**
     * Called once for each AppInfoOv object built during parsing. The raw appData element is
     * passed with each result, so fields the parser does not map can still be read from it.
     */
    interface ParseAppInfoCallback {

        /**
         * The callback while AppInfoOv object is created during the progress of parsing.
         *
         * @param appInfo The new AppInfoOv object.
         * @param appData The raw data the AppInfoOv object was parsed from.
         */
        void onParse(AppInfoOvProxy appInfo, Object appData);

    }

    /**
     * Parse AppInfoOv objects from JSON array data. Convert to AppInfoOv object
     * for each JSON object element and triggers the callback.
     *
     * @param jsonArray JSON array data.
     * @param callback  The callback is called back when a AppInfoOv object created.
     * @return the generated AppInfoOv objects.
     */
    List<AppInfoOvProxy> parseAppInfoOvFromJsonArray(
            Object jsonArray,
            ParseAppInfoCallback callback);

    /**
     * Parse AppInfoOv objects from JSON object data. Convert to AppInfoOv object
     * for each JSON object element and triggers the callback.
     *
     * @param jsonObject JSON object data.
     * @param callback   The callback is called back when a AppInfoOv object created.
     * @return the generated AppInfoOv objects.
     */
    List<AppInfoOvProxy> parseAppInfoOvFromJsonObject(
            Object jsonObject,
            ParseAppInfoCallback callback);

}
