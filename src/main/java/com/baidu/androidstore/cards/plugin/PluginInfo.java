/*
 * One card element from a plugin's config: its type key and its card class name.
 */
package com.baidu.androidstore.cards.plugin;

public class PluginInfo {
    public String type;
    public String className;

    @Override
    public String toString() {
        return "type:" + type + " className:" + className;
    }

}
