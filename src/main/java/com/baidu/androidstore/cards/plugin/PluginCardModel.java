/*
 * Model for a plugin card. It resolves its CardType from the plugin id that PluginCardManager
 * registered, holds the card's JSON and the data the plugin produces, and forwards the plugin's
 * download, detail and more-click events to the adapter's statistics.
 */
package com.baidu.androidstore.cards.plugin;

import com.baidu.androidstore.appmanager.AppState;
import com.baidu.androidstore.cards.core.CardRegistry;
import com.baidu.androidstore.cards.core.CardType;
import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.model.AppInfoOv;
import com.baidu.androidstore.plugin.cards.IPluginCardModel;
import com.baidu.androidstore.plugin.proxy.AppInfoOvProxy;
import com.baidu.androidstore.utils.Logger;
import com.baidu.json.JsonObject;

import java.util.HashSet;

public class PluginCardModel extends CardModel implements IPluginCardModel {
    private JsonObject jsonObject;
    private String pluginId;
    private Object cardData;
    private CardType cardId;
    private String source;

    /**
     * Used when setCardStyle is never called. PluginCardConverter sets it from targetSdkVersion.
     */
    private int cardStyle = 1;

    private String ref;

    @Override
    public CardType getCardType() {
        // Built lazily from pluginId, so setType must run before the first call.
        if (cardId == null) {
            cardId = new CardType(PluginCardManager.normalizeKey(pluginId));
        }

        // An index of -1 means the type is not resolved yet. The registry is asked again on each
        // call until it knows this name, so a plugin registered after this model was created is
        // still picked up.
        if (cardId.getAdapterIndex() == -1) { // Not inited.
            CardType cardType = CardRegistry.getInstance().findCardType(cardId.name);
            if (cardType != null) {
                cardId.setAdapterIndex(cardType.getAdapterIndex());
            }
        }
        return cardId;
    }

    public void setClickListener(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setType(String type) {
        this.pluginId = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCardStyle(int cardStyle) {
        this.cardStyle = cardStyle;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    @Override
    public void destroyJsonObject() {
        this.jsonObject = null;
    }

    @Override
    public Object getCardData() {
        return cardData;
    }

    @Override
    public Object getJsonObject() {
        return jsonObject;
    }

    public String getPluginId() {
        return pluginId;
    }

    @Override
    public void setCardData(Object data) {
        this.cardData = data;
    }

    @Override
    public void setTagSet(HashSet<String> tagSet) {
        super.setTagSet(tagSet);
        // Update at once.
        if (getManager() != null) {
            // Removal happens after the new tags are stored. With no manager, only the tags
            // change.
            getManager().removeCard(this);
        }
    }

    @Override
    public void statAppDownload(AppInfoOvProxy appInfoOvProxy) {
        // Needs a proxy that carries an AppInfoOv, as AppInfoOvConverter provides. If that object
        // or the adapter is null, nothing is recorded.
        if (appInfoOvProxy.getAppInfoOv() == null || adapter == null) {
            return;
        }

        AppInfoOv appInfoOv = (AppInfoOv) appInfoOvProxy.getAppInfoOv();
        AppState state = appInfoOv.getState();
        // Only these three states record a download. Any other state, for example one where the
        // app is already installed, records nothing.
        if (state == AppState.DELETE || state == AppState.FAILED || state == AppState.UNDOWNLOAD) {
            Logger.debug("PluginCardModel", "stat app download:" + appInfoOv);
            adapter.recordDownload(appInfoOvProxy.getPackageId(), appInfoOv.needsUpdate, getType());
        }
    }

    @Override
    public void statAppIntoDetail(AppInfoOvProxy appInfoOvProxy) {
        Logger.debug("PluginCardModel", "statAppIntoDetail:" + appInfoOvProxy);
        if (appInfoOvProxy.getAppInfoOv() == null || adapter == null) {
            return;
        }

        AppInfoOv appInfoOv = (AppInfoOv) appInfoOvProxy.getAppInfoOv();
        Logger.debug("PluginCardModel", "stat app into detail:" + appInfoOv);
        adapter.recordDetailByKey(appInfoOv.getPackageId(), appInfoOv.needsUpdate, getType());
    }

    @Override
    public void statIncMoreClickCount() {
        if (adapter == null) {
            return;
        }

        Logger.debug("PluginCardModel", "stat more click");
        adapter.clickCount++;
    }

}
