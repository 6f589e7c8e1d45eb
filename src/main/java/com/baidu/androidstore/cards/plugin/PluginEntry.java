/*
 * Holds what createPluginCard needs to build a loaded plugin card: its class, its APK path and the
 * class loader it was loaded through.
 */
package com.baidu.androidstore.cards.plugin;

import com.baidu.androidstore.plugin.cards.BasePluginCard;

public class PluginEntry {
    public Class<? extends BasePluginCard> pluginClass;

    public String pluginPath;
    public ClassLoader classLoader;

    public PluginEntry(Class<BasePluginCard> clz, String pluginPath, ClassLoader classLoader) {
        pluginClass = clz;
        this.pluginPath = pluginPath;
        this.classLoader = classLoader;
    }
}
