package com.baidu.androidstore.plugin.handler;

import android.content.Context;

import com.baidu.androidstore.plugin.PluginFileInfo;

/**
 * Hooks the host calls for one kind of plugin: a check before download, then install, disable, and
 * a notice once install is finished.
 */
public interface IPluginHandler {
    /**
     * Whether allow download plugin file.
     *
     * @param context             Host application context.
     * @param hostPluginFileInfo  Host plugin.
     * @param newPluginFileInfo   Plugin want to download.
     * @return true: allow, false: not allow.
     */
    boolean allowDownloadPlugin(Context context, PluginFileInfo hostPluginFileInfo,
            PluginFileInfo newPluginFileInfo);

    /**
     * Install downloaded plugin to host application, load plugin to host.
     *
     * @param context          Host application context.
     * @param pluginFileInfo   Plugin will be installed.
     * @param selfSignature    Host signature.
     * @return true : install success, false : install failed.
     */
    boolean installPlugin(Context context, PluginFileInfo pluginFileInfo, String selfSignature);

    /**
     * Remove plugin from host, unload plugin from host.
     *
     * @param context          Host application context.
     * @param pluginFileInfo   Plugin to disabled.
     */
    void disable(Context context, PluginFileInfo pluginFileInfo);

    /**
     * Notify host enable plugin.
     */
    void notifyInstallFinished();
}
