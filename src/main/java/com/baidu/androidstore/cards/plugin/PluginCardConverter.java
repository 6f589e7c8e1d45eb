/*
 * Turns a parsed PluginCardInfo into a PluginCardModel, and returns null for any other kind of
 * input.
 */
package com.baidu.androidstore.cards.plugin;

import com.baidu.androidstore.cards.core.model.CardModel;
import com.baidu.androidstore.cards.core.provider.CardCreator;
import com.baidu.androidstore.utils.Logger;

public class PluginCardConverter implements CardCreator {

    @Override
    public CardModel createCardInfo(Object newInstance) {
        if (newInstance instanceof PluginCardInfo) {
            PluginCardInfo pInfo = ((PluginCardInfo) newInstance);
            PluginCardModel pcm = new PluginCardModel();
            pcm.setClickListener(pInfo.getJsonObject());
            pcm.setRef(pInfo.md5);
            pcm.setCardStyle(pInfo.targetSdkVersion);
            // originalSdkVersion holds the card's original type id as text, set by
            // PluginCardInfo.applyLegacyDefaults. Stored as the model's pluginId, it becomes the
            // key for finding the plugin's registered CardType.
            pcm.setType(pInfo.originalSdkVersion);
            pcm.setSource(pInfo.version);
            Logger.debug("PluginCardModel", "new pluginCardModel:" + pcm);
            return pcm;
        }

        return null;
    }

}
