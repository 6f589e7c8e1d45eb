/*
 * Keeps the plugins of one type that live in one subdirectory, keyed by plugin name, and passes
 * installing, disabling and download decisions to an optional IPluginHandler. addPlugin records a
 * plugin in the map, installing it through the handler first when there is one. Without a handler,
 * downloads are allowed and disable and notifyInstallFinished do nothing.
 */
package com.baidu.androidstore.plugin;

import android.content.Context;

import com.baidu.androidstore.plugin.handler.IPluginHandler;
import com.baidu.androidstore.statistics.ActionDataManager;

import java.util.Collection;
import java.util.HashMap;

/**
 * install a plugin under a folder, with same type.
 */
public class PluginFolder {
    private static final String TAG = "PluginFolder";

    public String subdir;
    public int type;

    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    public long limitFileSize = 10L * 1024 * 1024L;

    /**
     * Keyed by name, so adding a plugin whose name is already present replaces the earlier entry.
     */
    private HashMap<String, PluginFileInfo> mPluginFiles = new HashMap<String, PluginFileInfo>();

    public IPluginHandler pluginHandler;

    public PluginFolder(int type, String subdir, IPluginHandler pluginHandler) {
        this.type = type;
        this.subdir = subdir;
        this.pluginHandler = pluginHandler;
    }

    /**
     * Disabled plugins, and plugins in a folder without a handler, are recorded without
     * installing. With a handler, only a successful install is recorded, and false is returned
     * only when that install fails. The plugin name goes to ActionDataManager under one of two
     * keys depending on the outcome.
     */
    public boolean addPlugin(Context context, PluginFileInfo pluginFile, String path) {
        boolean success = true;

        if (pluginFile.status == PluginManager.STATUS_DISABLE) {
            mPluginFiles.put(pluginFile.name, pluginFile);
        } else if (pluginHandler != null) {
            boolean installed = pluginHandler.installPlugin(context, pluginFile, path);
            if (installed) {
                mPluginFiles.put(pluginFile.name, pluginFile);
                ActionDataManager.setString(context, 68131338,
                        pluginFile.name);
            } else {
                ActionDataManager
                        .setString(context, 68131334, pluginFile.name);
                success = false;
            }
        } else {
            mPluginFiles.put(pluginFile.name, pluginFile);
        }
        return success;
    }

    public boolean allowDownloadPlugin(Context context, PluginFileInfo server, PluginFileInfo local) {
        return pluginHandler != null ? pluginHandler.allowDownloadPlugin(context, server, local)
                : true;
    }

    public void disable(Context context, PluginFileInfo pluginFile) {
        if (pluginHandler != null) {
            pluginHandler.disable(context, pluginFile);
        }
    }

    /**
     * baseDirPath is prepended as is, so it needs a trailing separator: "/data/plugins/" with
     * subdir "card" gives "/data/plugins/card/".
     */
    public String getFullPath(String baseDirPath) {
        StringBuilder builder = new StringBuilder(baseDirPath);
        builder.append(subdir).append("/");
        return builder.toString();
    }

    public PluginFileInfo findPlugin(String pluginName) {
        if (mPluginFiles == null || mPluginFiles.size() == 0) {
            return null;
        }

        return mPluginFiles.get(pluginName);
    }

    /**
     * Returns the map's live values view, so later addPlugin or clearPlugin calls show through it.
     */
    public Collection<PluginFileInfo> getPlugins() {
        return mPluginFiles.values();
    }

    public void clearPlugin() {
        mPluginFiles.clear();
    }

    public void notifyInstallFinished() {
        if (pluginHandler != null) {
            pluginHandler.notifyInstallFinished();
        }
    }
}
