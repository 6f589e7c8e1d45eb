/*
 * Reads a plugin APK's card declarations. It builds a Context over the APK, opens its config XML
 * resource, and turns each card element into a PluginInfo with a type and a class name. Any
 * exception returns null instead of a partial list. The parser is closed in every case.
 */
package com.baidu.androidstore.cards.plugin;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.baidu.androidstore.plugin.PluginUtil;
import com.baidu.androidstore.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class PluginConfigParser {

    public static List<PluginInfo> loadPluginConfig(Context context, String pluginPath) {
        List<PluginInfo> result = null;
        XmlResourceParser xmlResourceParser = null;
        try {
            Context pContext = PluginUtil.createPluginContext(context, pluginPath, context.getClassLoader());
            // The resource is looked up under a fixed package name, not the host's. getIdentifier
            // returns 0 when the resource is absent; getXml(0) then throws, so the result is null.
            int id = pContext.getResources().getIdentifier("config", "xml",
                    "com.baidu.androidstore.plugin.cards");
            xmlResourceParser = pContext.getResources().getXml(id);
            int eventType = xmlResourceParser.getEventType();
            result = new ArrayList<PluginInfo>(5);
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xmlResourceParser.getName().equals("card")) {
                        // Handle card
                        int attrCount = xmlResourceParser.getAttributeCount();
                        Logger.debug("PluginConfigXmlParser", "card node, attrCount:" + attrCount);
                        PluginInfo pInfo = new PluginInfo();
                        // Only the type and clazz attributes are read. Others are skipped, and a
                        // missing one leaves that field null.
                        for (int i = 0; i < attrCount; i++) {
                            String attrName = xmlResourceParser.getAttributeName(i);
                            Logger.debug("PluginConfigXmlParser", "attr:" + attrName);

                            if ("type".equals(attrName)) {
                                pInfo.type = xmlResourceParser.getAttributeValue(i);
                            }
                            else if ("clazz".equals(attrName)) {
                                pInfo.className = xmlResourceParser.getAttributeValue(i);
                            }
                        }

                        Logger.debug("PluginConfigXmlParser", "parsed info:" + pInfo);
                        // A config with no card elements yields an empty list, which
                        // loadLocalPlugin rejects like a failure.
                        result.add(pInfo);
                    }

                }

                // The parser advances after every event, not only after card tags, so the loop
                // always reaches END_DOCUMENT.
                eventType = xmlResourceParser.next();
            }

        }
        catch (Exception exp) {
            exp.printStackTrace();
            Logger.error("PluginConfigXmlParser", "exp:" + exp.getMessage());
            result = null;
        }
        finally {
            if (xmlResourceParser != null) {
                xmlResourceParser.close();
            }
        }

        return result;
    }

}
