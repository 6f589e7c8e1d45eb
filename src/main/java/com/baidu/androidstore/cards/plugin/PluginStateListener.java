/*
 * Callback that PluginCardManager.setEnabled calls on each registered listener whenever it is
 * called with true.
 */
package com.baidu.androidstore.cards.plugin;

public interface PluginStateListener {
    public void onPluginStateChanged();
}
