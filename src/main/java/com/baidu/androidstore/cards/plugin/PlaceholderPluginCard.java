/*
 * Inert BasePluginCard that PluginCardManager.createPluginCard returns when no plugin is
 * registered for the requested type. One instance, created with the manager, serves every such
 * request. Each hook returns null or does nothing, so callers get no view, no card data and no
 * parsed list from it.
 */
package com.baidu.androidstore.cards.plugin;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.androidstore.plugin.cards.BasePluginCard;
import com.baidu.androidstore.plugin.proxy.AppInfoOvProxy;

import java.util.List;

/**
 * For place holder purpose
 *
 */
class PlaceholderPluginCard extends BasePluginCard {
    final PluginCardManager manager;

    PlaceholderPluginCard(PluginCardManager manager) {
        this.manager = manager;
    }

    @Override
    protected View inflateViewImpl(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindDataImpl(Object cardData, int position) {

    }

    @Override
    protected Object newCardData() {
        return null;
    }

    @Override
    public void destoryView() {

    }

    @Override
    protected List<AppInfoOvProxy> parseJsonData(Object data, Object obj) {

        return null;
    }

}
