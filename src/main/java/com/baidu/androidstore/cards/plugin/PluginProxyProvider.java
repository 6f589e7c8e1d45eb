/*
 * Lazily builds the single Proxy that createPluginCard hands to every plugin card, filling it with
 * twelve host-side implementations of the proxy interfaces.
 */
package com.baidu.androidstore.cards.plugin;

import com.baidu.androidstore.cards.proxy.AppStateProxyImpl;
import com.baidu.androidstore.cards.proxy.AppCardViewProxyImpl;
import com.baidu.androidstore.cards.proxy.AppUtilsProxyImpl;
import com.baidu.androidstore.cards.proxy.GetSkinColorProxyImpl;
import com.baidu.androidstore.cards.proxy.InstallButtonProxyImpl;
import com.baidu.androidstore.cards.proxy.JSONProxyImpl;
import com.baidu.androidstore.cards.proxy.MMProxyImpl;
import com.baidu.androidstore.cards.proxy.PageJumperProxyImpl;
import com.baidu.androidstore.cards.proxy.ParserProxyImpl;
import com.baidu.androidstore.cards.proxy.RecyclingImageViewProxyImpl;
import com.baidu.androidstore.cards.proxy.StatProxyImpl;
import com.baidu.androidstore.cards.proxy.UtilsProxyImpl;
import com.baidu.androidstore.plugin.proxy.Proxy;

public class PluginProxyProvider {
    /**
     * Public and static, so a Proxy assigned here before the first getProxy call is returned as it
     * is, without the setters below running.
     */
    public static Proxy proxy;

    public static Proxy getProxy() {
        // Filled only on the first call. Later calls return the same object, so all plugin cards
        // share these implementation instances.
        if (proxy == null) {
            proxy = new Proxy();
            proxy.setMMPoxy(new MMProxyImpl());
            proxy.setAppUtilsProxy(new AppUtilsProxyImpl());
            proxy.setPageJumperProxy(new PageJumperProxyImpl());
            proxy.setStatProxy(new StatProxyImpl());
            proxy.setUtilsProxy(new UtilsProxyImpl());
            proxy.setAppStateProxy(new AppStateProxyImpl());
            proxy.setJsonProxy(new JSONProxyImpl());
            proxy.setInstallButtonProxy(new InstallButtonProxyImpl());
            proxy.setAppCardViewProxy(new AppCardViewProxyImpl());
            proxy.setParserProxy(new ParserProxyImpl());
            proxy.setImageViewProxy(new RecyclingImageViewProxyImpl());
            proxy.setGetSkinColorProxy(new GetSkinColorProxyImpl());
        }

        return proxy;
    }
}
