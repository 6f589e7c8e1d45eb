/*
 * Turns JSON app lists into plugin AppInfoOvProxy lists. Each array element fills a new host
 * AppInfoOv, which AppInfoOvConverter converts; the result is offered to the optional callback
 * with its raw JSON and then collected. The JsonObject variant reads its "data" array and reuses
 * the array parser.
 */
package com.baidu.androidstore.cards.proxy;

import com.baidu.androidstore.cards.plugin.AppInfoOvConverter;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.plugin.proxy.AppInfoOvProxy;
import com.baidu.androidstore.plugin.proxy.ParserProxy;
import com.baidu.androidstore.plugin.proxy.ParserProxy.ParseAppInfoCallback;
import com.baidu.json.JsonArray;
import com.baidu.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class ParserProxyImpl implements ParserProxy {

    /**
     * 解析AppInfo结构
     */
    @Override
    public List<AppInfoOvProxy> parseAppInfoOvFromJsonArray(Object nodes, ParserProxy.ParseAppInfoCallback callback) {
        List<AppInfoOvProxy> mListApps = null;
        // Anything other than a JsonArray, including null, returns null rather than an empty list.
        if (nodes instanceof JsonArray) {
            // 6 is only the starting capacity, and the list grows for longer arrays.
            final List<AppInfoOvProxy> parsedApps = new ArrayList<AppInfoOvProxy>(6);
            final JsonArray hosts = (JsonArray) nodes;
            try {
                for (int i = 0; i < hosts.length(); i++) {
                    JsonObject jo = hosts.getObject(i);
                    final AppInfoOv ai = new AppInfoOv();

                    ai.populateFromParser(jo);
                    AppInfoOvProxy aiProxy = AppInfoOvConverter.toProxy(ai);
                    if (callback != null) {
                        // The callback runs before the proxy is added and also receives the source
                        // JsonObject for that element.
                        callback.onParse(aiProxy, jo);
                    }
                    parsedApps.add(aiProxy);
                }
                // the list is only returned when every entry was parsed
                mListApps = parsedApps;
            } catch (Exception e) {
                // For example, an exception at index 2 of a 5-element array discards the two
                // proxies already built and returns null, even though the callback has already run
                // for them.
                e.printStackTrace();
            }
        }
        return mListApps;
    }

    /**
     * 解析AppInfo结构
     */
    @Override
    public List<AppInfoOvProxy> parseAppInfoOvFromJsonObject(Object nodes, ParserProxy.ParseAppInfoCallback callback) {
        List<AppInfoOvProxy> mListApps = null;
        if (nodes instanceof JsonObject) {
            try {
                final JsonObject data = ((JsonObject) nodes);
                // If "data" is missing or not an array, the array parser's instanceof check fails
                // and null is returned.
                final Object list = data.getArray("data");
                mListApps = parseAppInfoOvFromJsonArray(list, callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return mListApps;
    }

}
