/*
 * Adapts the card plugin to the generic plugin-handler contract. A plugin may be downloaded only
 * when its sdkVer is at most CardPluginConfig.sdkVersion. Installing loads the plugin file through
 * the PluginCardManager singleton, and finishing the install enables that manager.
 */
package com.baidu.androidstore.plugin.handler;

import android.content.Context;

import com.baidu.androidstore.cards.plugin.PluginCardManager;
import com.baidu.androidstore.plugin.CardPluginConfig;
import com.baidu.androidstore.plugin.PluginFileInfo;

import java.io.File;

public class CardPluginHandler implements IPluginHandler {
    /**
     * Equal versions pass. For example, sdkVer 3 against a configured 3 is supported, while 4 is
     * rejected.
     */
    public static boolean isPluginSupported(PluginFileInfo pluginFileInfo) {
        return pluginFileInfo.sdkVer <= CardPluginConfig.sdkVersion;
    }

    @Override
    public boolean allowDownloadPlugin(Context context, PluginFileInfo hostPluginFileInfo,
            PluginFileInfo newPluginFileInfo) {
        return isPluginSupported(newPluginFileInfo);
    }

    @Override
    public boolean installPlugin(Context context, PluginFileInfo pluginFileInfo, String selfSignature) {
        File file = new File(pluginFileInfo.filePath);
        // a result of 2 means the plugin failed to load
        return PluginCardManager.getInstance().loadLocalPlugin(context, file, selfSignature)
                != 2;
    }

    @Override
    public void disable(Context context, PluginFileInfo pluginFileInfo) {
        // not implement
    }

    @Override
    public void notifyInstallFinished() {
        // Nothing here checks whether an earlier installPlugin call succeeded.
        PluginCardManager.getInstance().setEnabled(true);
    }
}
